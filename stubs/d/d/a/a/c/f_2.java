/*
 * Stand-in for the store's in-app billing helper, under the names the app calls it by. No store
 * is reached from this build, so it answers unpaid: every purchase flow ends failed and the
 * inventory holds only what a test marks owned with markOwnedForTest.
 */
package d.d.a.a.c;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class f_2 {
    private static final Set<String> ownedSkus = new HashSet<>();

    /** Purchase flow finished. */
    public interface b_2 {
        void a(g result, i purchase);
    }

    /** Inventory query finished. */
    public interface d_2 {
        void a(g result, h inventory);
    }

    /** Only a test calls this: the store then reports the product as bought. */
    public static void markOwnedForTest(String sku) {
        ownedSkus.add(sku);
    }

    public static void clearOwnedForTest() {
        ownedSkus.clear();
    }

    /** Queries the products this user owns. */
    public void a(d_2 listener) {
        listener.a(new g(false), new h(ownedSkus));
    }

    /** Starts the purchase flow for sku: no store answers, so it fails. */
    public void a(Activity activity, String sku, b_2 listener) {
        listener.a(new g(true), null);
    }
}
