package api.internal;

import common.ConnectionStatus;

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
    owner.notifier.report(new ConnectionStatus(4));
  }
}
