/*
 * A single-method callback: implementers receive a Context and do all their work in execute.
 */
package core;

import android.content.Context;

/**
 * A drawer option that runs an action instead of opening a screen: MainActivity builds its target
 * class through the no-arg constructor and calls execute.
 */
public interface MenuAction {
    void execute(Context context);
}
