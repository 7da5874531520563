/*
 * Stand-in for the billing helper's purchase (see f_2): c() is the product id.
 */
package d.d.a.a.c;

public class i {
    private final String sku;

    i(String sku) {
        this.sku = sku;
    }

    public String c() {
        return sku;
    }
}
