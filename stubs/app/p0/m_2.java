package p0;

import android.content.Context;

/**
 * Stand-in for the Google Play services availability check, a device service that can't run here.
 * f(context) answers 0 (available: the push and analytics stand-ins are there); m(result) would
 * offer the user a fix for another result, and does nothing here.
 */
public class m_2 {
    public static int f(Context context) {
        return 0;
    }

    public static void m(int result) {
    }
}
