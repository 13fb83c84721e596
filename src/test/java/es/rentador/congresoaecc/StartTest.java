/*
 * Checks that MainActivity, once set up and its main looper idled, shows the navigation drawer
 * open, with one drawer row for each entry of Config.opcionesMenu.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import es.rentador.congresoaecc.testing.AppTest;

public class StartTest extends AppTest {

    @Test
    public void startsWithTheDrawerOpenAndTheMenuOptions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the start posted to the main looper before the drawer's state is read.
        ShadowLooper.idleMainLooper();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
        // The view checked as the open drawer is this list itself, so its adapter count is the
        // number of menu rows shown.
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(Config.opcionesMenu.size(), list.getAdapter().getCount());
    }
}
