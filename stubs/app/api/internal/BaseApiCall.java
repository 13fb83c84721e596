/*
 * Abstract call holding a type; statusFromException ignores the exception's message and gives only
 * the remote-exception code.
 */
package api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' queued API call (see TaskApiCall).
 */
abstract class BaseApiCall {
    final int type;

    BaseApiCall(int type) {
        this.type = type;
    }

    static Status statusFromException(RemoteException e) {
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION);
    }

    public abstract void failWithStatus(Status status);

    public abstract void failWithException(RuntimeException e);

    public abstract void runCall(ApiManager.ClientConnection<?> connection) throws DeadObjectException;
}
