/*
 * Checks the startup data load and a later incremental reload against the ServerTest server. The
 * startup test covers the counts of stored rows, the rotating sponsor banner, push registration
 * and the sector dropdown. The reload test checks that only rows newer than the newest stored one
 * are requested. The test drives the banner rotation by calling sponsorTask directly, without
 * waiting for sponsorTimer.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import data.DatabaseHelper;
import es.rentador.congresoaecc.model.AppString;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.testing.ServerTest;
import server.EventServer;

public class DataLoadTest extends ServerTest {

    @Test
    public void startupLoadFillsTheDatabaseShowsAndRotatesSponsorsAndRegistersForPush() {
        // A copy of the second sponsor, with a link lacking a scheme, becomes the third sponsor;
        // it is added before start so the load stores three sponsors.
        Map<String, Object> third = new LinkedHashMap<String, Object>(server.list("AppSponsor").get(1));
        third.put("Link", "sponsor-three.example");
        server.list("AppSponsor").add(third);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        MainActivity activity = main.get();
        DatabaseHelper database = new DatabaseHelper(activity);
        // Each stored table holds exactly as many rows as the server serves.
        assertEquals(server.list("Expositor").size(), database.query(Expositor.class, "", "").size());
        assertEquals(server.list("Evento").size(), database.query(Evento.class, "", "").size());
        assertTrue(database.query(AppString.class, "", "").size() > 0);

        // the banner opens the first sponsor, then the rotation moves to the second
        ImageView banner = activity.findViewById(R.id.imgSponsorInicio);
        banner.performClick();
        assertEquals("http://sponsor-one.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // Running the task once moves the banner to the next sponsor, and idling runs whatever the
        // task posted.
        activity.sponsorTask.run();
        ShadowLooper.idleMainLooper();
        banner.performClick();
        assertEquals("http://sponsor-two.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // a sponsor whose link is no web address opens nothing
        activity.sponsorTask.run();
        ShadowLooper.idleMainLooper();
        banner.performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // The token saved in the GCM preferences must appear among the deviceid values the server
        // received.
        String token = activity.getSharedPreferences("GCM", 0).getString("registration_id", "");
        assertTrue(token.length() > 0);
        boolean registered = false;
        for (Map<String, Object> r : server.registrosPush) registered |= token.equals(r.get("deviceid"));
        assertTrue(registered);

        // the downloaded sectors are in the action bar's dropdown (shown by the lists that filter by sector)
        activity.getSupportActionBar().setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_LIST);
        android.widget.Spinner dropdown = findSpinner(activity.findViewById(R.id.toolbar));
        // The dropdown has one entry more than the served sectors.
        assertEquals(1 + server.list("Sector").size(), dropdown.getAdapter().getCount());

        // the rotation ends with the screen
        main.pause().stop().destroy();
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this proves the
        // timer was cancelled when the activity was destroyed.
        assertThrows(IllegalStateException.class, () -> activity.sponsorTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void aSecondLoadAsksOnlyForNewerRowsAndUpdatesThemInPlace() {
        MainActivity activity = startMain();
        List<Map<String, Object>> exhibitors = server.list("Expositor");
        // The first exhibitor gets a new name and a modification date newer than any stored. The
        // request log is cleared so that only the reload's requests are seen.
        Map<String, Object> changed = exhibitors.get(0);
        changed.put("NombreComercial", "Nombre nuevo");
        changed.put("FechaModificacion", "2022-06-01T10:00:00");
        server.received.clear();

        activity.reloadData();
        finishBackgroundWork();

        EventServer.Request request = null;
        // The last DameExpositores request wins; if none was sent, request stays null and the next
        // line fails.
        for (EventServer.Request r : server.received) if ("DameExpositores".equals(r.service)) request = r;
        assertEquals("1653393600000", request.param("fecha")); // the newest stored: 2022-05-24T12:00:00 GMT
        List<Expositor> stored = new DatabaseHelper(activity).query(Expositor.class, "", " order by idexpositor");
        // The count is unchanged after the reload, because the changed row replaced its stored
        // copy instead of being added.
        assertEquals(exhibitors.size(), stored.size());
        assertEquals("Nombre nuevo", stored.get(0).NombreComercial);
    }

    static android.widget.Spinner findSpinner(android.view.View view) {
        // Depth-first search that returns the first Spinner found, or null at a leaf that is not
        // one.
        if (view instanceof android.widget.Spinner) return (android.widget.Spinner) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.widget.Spinner s = findSpinner(group.getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }
}
