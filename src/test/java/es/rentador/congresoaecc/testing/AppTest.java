/*
 * Keeps tests from leaking into each other through static state and timers. Before each test it
 * registers a lifecycle callback that records every activity the application creates, and it saves
 * the value of each public static non-final Config field. After the test it cancels the
 * sponsorTimer of each recorded MainActivity, then writes the saved values back. The static
 * helpers drive the app between those two points: they start activities, drain the AsyncTask queue
 * and the main looper, and tap drawer rows, which are looked up by option name.
 */
package es.rentador.congresoaecc.testing;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import es.rentador.congresoaecc.Config;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;

/**
 * Base of the app's tests: Config's static state, which outlives a test in Robolectric's sandbox, is
 * put back after each one; helpers start MainActivity and wait for the app's background work.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * Each Config field and the value it held when the test began. It is filled by saveConfig and
     * written back by restoreConfig.
     */
    private final Map<Field, Object> config = new HashMap<Field, Object>();
    /**
     * Every activity created during the test, in creation order. It is added to by the callback
     * from saveConfig and read by restoreConfig.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Before
    public void saveConfig() throws Exception {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }
        });
        // getFields lists only public fields. Final ones are skipped because Field.set on a static
        // final field throws, and they cannot change anyway. f.get keeps the object reference, so
        // only reassigned fields are undone; changes made inside a saved list or object stay.
        for (Field f : Config.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) config.put(f, f.get(null));
        }
    }

    @After
    public void restoreConfig() throws Exception {
        // The sponsor banner's timer would go on into the next test.
        Field timer = MainActivity.class.getDeclaredField("sponsorTimer");
        // getDeclaredField throws NoSuchFieldException if MainActivity has no sponsorTimer field,
        // which would fail every test's teardown. setAccessible lets the field be read whatever
        // its access.
        timer.setAccessible(true);
        for (Activity a : activities) {
            // Other activities, such as LoginActivity, are skipped. The value is null when the
            // activity never started its timer.
            if (a instanceof MainActivity && timer.get(a) != null) ((Timer) timer.get(a)).cancel();
        }
        for (Map.Entry<Field, Object> e : config.entrySet()) e.getKey().set(null, e.getValue());
    }

    protected MainActivity startMain() {
        // setup() runs the activity through create, start and resume. The background work it
        // launches has finished and been applied before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
        return activity;
    }

    /** Waits for the queued AsyncTasks (they run one after another) and runs what they posted. */
    public static void finishBackgroundWork() {
        // Each round idles the looper, which lets posted code queue tasks, then waits for a marker
        // queued behind them, then idles again to run what they posted. Three rounds cover chains
        // up to three deep, for example a task whose result starts a second task, which starts a
        // third. A fourth link would still be pending on return.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            // SERIAL_EXECUTOR runs tasks one at a time in queue order, so the marker finishes only
            // after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            try {
                // A timeout, an interruption or a failure becomes an AssertionError, which fails
                // the test instead of hanging it.
                marker.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Linear search by the option's name field. With duplicate names the first one wins. For
     * options named A, B and C, position("C") gives 2.
     */
    public static int position(String name) {
        for (int i = 0; i < Config.opcionesMenu.size(); i++) {
            if (Config.opcionesMenu.get(i).name.equals(name)) return i;
        }
        throw new AssertionError("no menu option " + name);
    }

    /** Taps the drawer row of that option, as a user would. */
    public static Fragment open(MainActivity activity, String name) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        int position = position(name);
        // A fresh row view is built from the adapter, and the position is passed as the row id
        // too. A click listener that reads the id therefore sees the position, not getItemId.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Runs the fragment change the click posted. The fragment in the container is then
        // whatever that change put there, or null if there is none.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts of a view and its children, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // The tree is walked depth-first with parents before children, and visibility is not
        // checked. For example, a layout holding TextViews "a" and "b" gives "a\nb\n".
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Gives every lifecycle callback except onActivityCreated an empty body, so the anonymous
     * class in saveConfig has only that one to write.
     */
    private abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        public void onActivityDestroyed(Activity activity) { }
    }
}
