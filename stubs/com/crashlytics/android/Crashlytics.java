// Stand-in for Crashlytics (crash reporting): not the real SDK; keeps the keys set in a map and logs them.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = new HashMap<>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.d("Crashlytics", key + " = " + value);
    }
}
