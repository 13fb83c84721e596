package api.internal;

import common.ConnectionStatus;

/**
 * Stand-in for Play services' client holder: its notifier receives connection results.
 */
class ClientHolder {
    interface Notifier {
        void report(ConnectionStatus status);
    }

    Notifier notifier;
}
