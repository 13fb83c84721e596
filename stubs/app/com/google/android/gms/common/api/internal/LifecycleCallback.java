package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/**
 * Stand-in for Play services' lifecycle callback: create (with the saved state), start, resume,
 * stop and destroy, in the order api.internal.LifecycleCallbackRunnable replays them.
 */
public class LifecycleCallback {
    public void e(Bundle savedState) {
    }

    public void i() {
    }

    public void g() {
    }

    public void j() {
    }

    public void f() {
    }
}
