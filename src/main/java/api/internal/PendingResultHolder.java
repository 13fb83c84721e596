/*
 * Mutable holder for one pending result callback typed on Api.Client.
 */
package api.internal;

import com.google.android.gms.common.api.Api;

public final class PendingResultHolder
{
  public ResultCallbackHolder<Api.Client, ?> pending;
}
