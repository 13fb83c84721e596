/*
 * Mutable record pairing an API call request, an integer state and its GoogleApi.
 */
package api.internal;

import com.google.android.gms.common.api.GoogleApi;

public final class LifecycleRecord
{
  public BaseApiCall request;
  public int state;
  public GoogleApi<?> result;
}
