package api.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunnable
  implements Runnable
{
  private final String bundleKey;
  private final LifecycleCallback callback;
  private final LifecycleState holder;
  
  LifecycleCallbackRunnable(LifecycleState paramLifecycleState, LifecycleCallback paramLifecycleCallback, String paramString)
  {
    this.holder = paramLifecycleState;
    this.callback = paramLifecycleCallback;
    this.bundleKey = paramString;
  }
  
  @Override
  public final void run()
  {
    if (holder.state > 0)
    {
      LifecycleCallback localLifecycleCallback = callback;
      Bundle localBundle;
      if (holder.bundle != null) {
        localBundle = holder.bundle.getBundle(bundleKey);
      } else {
        localBundle = null;
      }
      localLifecycleCallback.e(localBundle);
    }
    if (holder.state >= 2) {
      callback.i();
    }
    if (holder.state >= 3) {
      callback.g();
    }
    if (holder.state >= 4) {
      callback.j();
    }
    if (holder.state >= 5) {
      callback.f();
    }
  }
}
