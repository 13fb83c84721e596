/*
 * When run, reports a new SIGN_IN_REQUIRED ConnectionResult through the notifier of the
 * ClientHolder it was built with.
 */
package api.internal;

import com.google.android.gms.common.ConnectionResult;

final class StatusNotifyRunnable
  implements Runnable
{
  private final ClientHolder owner;
  
  StatusNotifyRunnable(ClientHolder clientHolder)
  {
    this.owner = clientHolder;
  }
  
  @Override
  public final void run()
  {
    owner.notifier.report(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
  }
}
