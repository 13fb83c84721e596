/*
 * Base for calls whose outcome goes to a TaskCompletionSource: runCall hands the work to doRunCall
 * and turns each kind of failure into an exception on the task. runCall never sets a result, so a
 * successful doRunCall must complete the task itself.
 */
package api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

abstract class TaskApiCall<T>
  extends BaseApiCall
{
  protected final TaskCompletionSource<T> completer;
  
  public TaskApiCall(int type, TaskCompletionSource<T> completer)
  {
    super(type);
    this.completer = completer;
  }
  
  @Override
  public void failWithStatus(@NonNull Status status)
  {
    completer.setException(new ApiException(status));
  }
  
  @Override
  public void failWithException(@NonNull RuntimeException exception)
  {
    completer.setException(exception);
  }
  
  @Override
  public final void runCall(ApiManager.ClientConnection<?> connection)
    throws DeadObjectException
  {
    // DeadObjectException fails the task and is rethrown, so the caller learns the connection is
    // gone. Other RemoteExceptions only fail the task, and RuntimeExceptions reach the task
    // unchanged and are not rethrown.
    try
    {
      doRunCall(connection);
      return;
    }
    catch (DeadObjectException deadObjectException)
    {
      failWithStatus(statusFromException(deadObjectException));
      throw deadObjectException;
    }
    catch (RemoteException remoteException)
    {
      failWithStatus(statusFromException(remoteException));
      return;
    }
    catch (RuntimeException runtimeException)
    {
      failWithException(runtimeException);
    }
  }
  
  protected abstract void doRunCall(ApiManager.ClientConnection<?> connection)
    throws RemoteException;
}
