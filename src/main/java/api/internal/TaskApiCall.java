package api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

import api.StatusException;
import tasks.TaskCompletion;

abstract class TaskApiCall<T>
  extends BaseApiCall
{
  protected final TaskCompletion<T> completer;
  
  public TaskApiCall(int paramInt, TaskCompletion<T> paramTaskCompletion)
  {
    super(paramInt);
    this.completer = paramTaskCompletion;
  }
  
  @Override
  public void failWithStatus(@NonNull Status paramStatus)
  {
    completer.setException(new StatusException(paramStatus));
  }
  
  @Override
  public void failWithException(@NonNull RuntimeException paramRuntimeException)
  {
    completer.setException(paramRuntimeException);
  }
  
  @Override
  public final void runCall(ApiManager.ClientConnection<?> paramConnection)
    throws DeadObjectException
  {
    try
    {
      runCall2(paramConnection);
      return;
    }
    catch (DeadObjectException localDeadObjectException)
    {
      failWithStatus(statusFromException(localDeadObjectException));
      throw localDeadObjectException;
    }
    catch (RemoteException localRemoteException)
    {
      failWithStatus(statusFromException(localRemoteException));
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      failWithException(localRuntimeException);
    }
  }
  
  protected abstract void runCall2(ApiManager.ClientConnection<?> paramConnection)
    throws RemoteException;
}
