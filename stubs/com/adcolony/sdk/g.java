// Stand-in for AdColony's filled ad under its shrunk name: not the real SDK; a() shows it once
// (its listener hears the close), e() tells it is used up, f() destroys it.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class g {
    private final String zoneId;
    private h listener;
    private boolean expired;

    g(String zoneId, h listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean a() {
        if (expired) {
            return false;
        }
        expired = true;
        Log.d("AdColony", "show: " + zoneId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(g.this);
                }
            }
        });
        return true;
    }

    public boolean e() {
        return expired;
    }

    public boolean f() {
        expired = true;
        listener = null;
        return true;
    }
}
