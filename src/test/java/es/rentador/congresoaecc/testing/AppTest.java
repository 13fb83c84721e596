package es.rentador.congresoaecc.testing;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;

/**
 * Base of the app's tests: Config's static state, which outlives a test in Robolectric's sandbox, is
 * put back after each one; helpers start MainActivity and wait for the app's background work.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private final Map<Field, Object> config = new HashMap<Field, Object>();

    @Before
    public void saveConfig() throws Exception {
        for (Field f : Config.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) config.put(f, f.get(null));
        }
    }

    @After
    public void restoreConfig() throws Exception {
        for (Map.Entry<Field, Object> e : config.entrySet()) e.getKey().set(null, e.getValue());
    }

    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
        return activity;
    }

    /** Waits for the queued AsyncTasks (they run one after another) and runs what they posted. */
    public static void finishBackgroundWork() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            try {
                marker.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
