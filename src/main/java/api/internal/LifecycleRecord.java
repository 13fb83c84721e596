package api.internal;

import api.ApiClient;

public final class LifecycleRecord
{
  public BaseApiCall request;
  public int state;
  public ApiClient<?> result;
}
