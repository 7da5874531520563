/*
 * Deprecated interface declaring an int-returning L and getType.
 */
package com.google.android.gms.ads.g;

@Deprecated
public interface b_2 {
    int L();

    String getType();
}
