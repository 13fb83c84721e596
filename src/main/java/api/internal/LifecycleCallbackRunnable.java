/*
 * Brings one LifecycleCallback up to the state held in a LifecycleState by replaying its callbacks
 * in order. Each threshold passed adds the next call, so state 3 gives onCreate, onStart and
 * onResume.
 */
package api.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunnable
  implements Runnable
{
  private final String bundleKey;
  private final LifecycleCallback callback;
  private final LifecycleState holder;
  
  LifecycleCallbackRunnable(LifecycleState lifecycleState, LifecycleCallback lifecycleCallback, String bundleKey)
  {
    this.holder = lifecycleState;
    this.callback = lifecycleCallback;
    this.bundleKey = bundleKey;
  }
  
  @Override
  public final void run()
  {
    if (holder.state > 0)
    {
      Bundle savedState;
      // The saved bundle is looked up under bundleKey; with no holder bundle, onCreate receives
      // null.
      if (holder.bundle != null) {
        savedState = holder.bundle.getBundle(bundleKey);
      } else {
        savedState = null;
      }
      callback.onCreate(savedState);
    }
    if (holder.state >= 2) {
      callback.onStart();
    }
    if (holder.state >= 3) {
      callback.onResume();
    }
    if (holder.state >= 4) {
      callback.onStop();
    }
    if (holder.state >= 5) {
      callback.onDestroy();
    }
  }
}
