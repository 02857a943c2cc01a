// Stand-in for AdColony's ad listener under its shrunk name: not the real SDK; a(ad) filled,
// c(ad) closed, e(ad) left the application.
package com.adcolony.sdk;

public abstract class h {
    public abstract void a(g ad);

    public void c(g ad) {
    }

    public void e(g ad) {
    }
}
