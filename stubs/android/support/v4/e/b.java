// Stand-in for the support library's layout-direction helper under its shrunk name: not the real
// class; hands on to TextUtilsCompat of the support library 28.0.0.
package android.support.v4.e;

import android.support.v4.text.TextUtilsCompat;

import java.util.Locale;

public class b {
    /**
     * The layout direction of the locale: 0 left to right, 1 right to left.
     */
    public static int a(Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale);
    }
}
