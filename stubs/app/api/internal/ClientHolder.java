package api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' client holder: its notifier receives connection results.
 */
class ClientHolder {
    interface Notifier {
        void report(ConnectionResult result);
    }

    Notifier notifier;
}
