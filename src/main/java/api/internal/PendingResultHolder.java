package api.internal;

import api.ApiDefinition;

public final class PendingResultHolder
{
  public ResultCallbackHolder<ApiDefinition.Client, ?> pending;
}
