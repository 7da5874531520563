/*
 * Stand-in for the billing helper's result (see f_2): b() tells whether the call failed.
 */
package d.d.a.a.c;

public class g {
    private final boolean failed;

    g(boolean failed) {
        this.failed = failed;
    }

    public boolean b() {
        return failed;
    }

    @Override
    public String toString() {
        return failed ? "billing unavailable" : "ok";
    }
}
