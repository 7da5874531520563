/*
 * Stand-in for the billing helper's inventory (see f_2): b(sku) is the purchase of that product,
 * or null when it is not owned.
 */
package d.d.a.a.c;

import java.util.HashSet;
import java.util.Set;

public class h {
    private final Set<String> ownedSkus;

    h(Set<String> ownedSkus) {
        this.ownedSkus = new HashSet<>(ownedSkus);
    }

    public i b(String sku) {
        return ownedSkus.contains(sku) ? new i(sku) : null;
    }
}
