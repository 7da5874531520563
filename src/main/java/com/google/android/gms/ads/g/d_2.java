/*
 * Deprecated interface of eight void methods; a takes a b_2.
 */
package com.google.android.gms.ads.g;

@Deprecated
public interface d_2 {
    void X();

    void a(b_2 p0);

    void b(int p0);

    void ea();

    void fa();

    void ia();

    void m();

    void n();
}
