package api;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' failed-call exception, carrying its status.
 */
public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        super("status " + status.code);
        this.status = status;
    }
}
