package api.internal;

import android.os.Bundle;

/**
 * Stand-in for Play services' lifecycle fragment state: how far the host has gone (1 created ...
 * 5 destroyed) and its saved state.
 */
class LifecycleState {
    int state;
    Bundle bundle;
}
