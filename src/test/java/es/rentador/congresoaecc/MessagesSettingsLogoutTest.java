/*
 * Tests the messages list, the per-sector notification settings, logout, documents and directions,
 * each against ServerTest's server. Several tests change static Config flags or stored preferences
 * and then call restartApp, so the application's onCreate reads them before startMain. db and
 * count query the app's database directly. exits installs a SecurityManager that turns the
 * System.exit a logout reaches into an exception, which is reported as true instead of ending the
 * test JVM.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Arrays;

import agenda.ui.ComoLlegarFragment;
import agenda.ui.DocsFragment;
import agenda.ui.MensajesFragment;
import agenda.ui.WebViewFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.testing.ServerTest;

public class MessagesSettingsLogoutTest extends ServerTest {

    /**
     * Opened on the Robolectric application, so it reads the same database the activities write.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** The app's next start (MiApp.onCreate), with the Config flags and stored values as they are now. */
    private static void restartApp() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    private long count(String table) {
        // The table name is concatenated into the SQL, so only the fixed names used in these tests
        // are passed. The first scalar returned is the row count.
        return db.rawQueryScalars(Long.class, "select count(*) from " + table).get(0);
    }

    @Test
    public void messagesListTheServersNotificationsNewestFirst() {
        Fragment fragment = open(startMain(), "Mensajes");
        assertTrue(fragment instanceof MensajesFragment);
        ListView list = fragment.getView().findViewById(R.id.lvMensajes);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds each row fresh, so its texts do not depend on
        // what the list has laid out.
        String first = texts(list.getAdapter().getView(0, null, list));
        String second = texts(list.getAdapter().getView(1, null, list));
        assertEquals("08/06/2022 09:00\nBienvenida al congreso\nLa inauguración empieza a las 9:30 en el Auditorio.\n", first);
        // The second row is the older notification, because the list is sorted newest first.
        assertTrue(second, second.startsWith("01/06/2022 10:00\nAcreditaciones abiertas\n"));
    }

    @Test
    public void messagesShowTheEmptyViewWithoutNotifications() {
        // Clearing the server's notifications before startMain leaves the app nothing to list.
        server.list("Notificacion").clear();
        ListView list = open(startMain(), "Mensajes").getView().findViewById(R.id.lvMensajes);
        assertEquals(0, list.getAdapter().getCount());
        // isShown is true only when the empty view is visible inside a shown hierarchy.
        assertTrue(list.getEmptyView().isShown());
    }

    @Test
    public void settingsAskedAtStartStoreTheTickedSectorsAndTheNextResumeRegistersThem() {
        server.list("App").get(0).put("NotificacionPorSector", true);
        MainActivity firstStart = startMain();
        // The first start asks for nothing. Only opening Configuracion starts SettingsActivity.
        assertNull(shadowOf(firstStart).getNextStartedActivity());
        open(firstStart, "Configuracion");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(firstStart).getNextStartedActivity().getComponent().getClassName());

        // The next start reads per-sector notifications with no sector chosen, and asks for them.
        restartApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        // The activity is asked for only after finishBackgroundWork has run the start-up work.
        Intent asked = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(SettingsActivity.class.getName(), asked.getComponent().getClassName());
        // Pausing and stopping leaves main ready to be restarted later, and that later resume is
        // what registers the sectors.
        main.pause().stop();

        // The screen is built from the asked intent, so it gets the same extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, asked).setup().get();
        LinearLayout boxes = settings.findViewById(R.id.llSectores);
        // Sector names in the device language (Robolectric's: en), in that language's order.
        assertEquals("Oncology\nResearch\nServices\n", texts(boxes));
        // By the time the screen finishes, the first two boxes are stored as sectors 1 and 2.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(1).performClick();
        settings.finish();
        assertEquals(Arrays.asList(1, 2), db.rawQueryScalars(Integer.class, "select idsector from sectorfavorito order by idsector"));

        // The recorded registrations are cleared first, so the last one must come from this
        // resume. It carries the stored sectors joined by commas.
        server.registrosPush.clear();
        main.restart().start().resume();
        finishBackgroundWork();
        assertEquals("1,2", server.registrosPush.get(server.registrosPush.size() - 1).get("sectores"));

        // Reopened, the screen shows the stored choice; unticking removes it.
        boxes = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.llSectores);
        // A new settings screen reads the stored choice back into its boxes.
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(1)).isChecked());
        assertFalse(((CheckBox) boxes.getChildAt(2)).isChecked());
        // Unticking takes effect without finishing the screen, and only sector 2 remains.
        boxes.getChildAt(0).performClick();
        assertEquals(Arrays.asList(2), db.rawQueryScalars(Integer.class, "select idsector from sectorfavorito"));
    }

    @Test
    public void logoutLoggedInAsksThenDeletesTheSessionDataAndStoredLogin() {
        // The flag and a stored login are set before restartApp, so the restarted application sees
        // a logged-in user. commit, unlike apply, writes synchronously.
        Config.TIENE_DESCONECTAR = true;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Config.PACKAGE, 0);
        prefs.edit().putString("RentadorCode", "LOC1234").putInt("IdContacto", 501).putString("NombreContacto", "Ana García")
                .putString("Email", "ana.garcia@example.com").putString("Password", "congreso2022").putString("QR", "qr").commit();
        restartApp();
        // The profile row is one of the tables that logout must empty.
        db.getDatabase().execSQL("insert into Perfil (IdPerfil) values (301)");
        MainActivity activity = startMain();
        // Appointments and conversations must exist first, or the empty tables checked after
        // logout would prove nothing.
        assertTrue(count("Cita") > 0 && count("Conversacion") > 0);

        open(activity, "cerrar_sesion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.desea_cerrar_sesion), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must reach System.exit.
        assertTrue(exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));

        assertEquals(0, count("Perfil") + count("Conversacion") + count("Cita"));
        // Each key reads back as an empty string, not the "?" default, so logout stores empty
        // values rather than removing the keys. IdContacto becomes 0.
        for (String key : new String[]{"RentadorCode", "NombreContacto", "Email", "Password", "QR"}) {
            assertEquals(key, "", prefs.getString(key, "?"));
        }
        assertEquals(0, prefs.getInt("IdContacto", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutNotLoggedInJustCloses() {
        Config.TIENE_DESCONECTAR = true;
        restartApp();
        MainActivity activity = startMain();
        // Without a login, opening the option exits at once and no confirmation dialog is shown.
        assertTrue(exits(() -> open(activity, "cerrar_sesion")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentsAndDirectionsListTheirRows() {
        // Both flags enable their menu options, and restartApp makes the application read them.
        Config.TIENE_DOCS = true;
        Config.TIENE_COMO_LLEGAR_MENU = true;
        restartApp();
        MainActivity activity = startMain();

        Fragment docs = open(activity, "Docs");
        assertTrue(docs instanceof DocsFragment);
        ListView list = docs.getView().findViewById(R.id.lvDocs);
        assertEquals("Guía del expositor\nPrograma del congreso\n", texts(list));
        // Clicking the second document opens its page in a WebViewFragment inside the container.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Idling runs the fragment transaction before the container is read.
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof WebViewFragment);
        WebView web = page.getView().findViewById(R.id.webView);
        assertEquals("https://services.example/paginas/programa.html", shadowOf(web).getLastLoadedUrl());

        Fragment directions = open(activity, "ComoLlegar");
        assertTrue(directions instanceof ComoLlegarFragment);
        assertEquals("By underground\nLine 3, Palacio de Congresos station\nBy car\nFree car park by the north entrance\n",
                texts(directions.getView()));
    }

    /** Runs the action with System.exit (which SessionLogout calls) stopped by a SecurityException; answers whether it was called. */
    private static boolean exits(Runnable action) {
        // The current manager is kept so it can be put back afterwards.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission is allowed, so the installed manager only stops exits.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
            // Idling inside the try makes sure an exit posted to the main looper is also caught
            // here.
            ShadowLooper.idleMainLooper();
            return false;
        } catch (RuntimeException e) {
            // The exception may come back wrapped by the code between the exit and here. The cause
            // chain is therefore searched for the SecurityException thrown above, and anything
            // else is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("System.exit")) return true;
            }
            throw e;
        } finally {
            // The previous manager is restored however the action ended, so later code can exit
            // normally.
            System.setSecurityManager(before);
        }
    }
}
