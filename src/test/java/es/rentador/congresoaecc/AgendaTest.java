/*
 * Tests the personal agenda end to end against the ServerTest server: the login gate, the day
 * pages of appointments with their state colours, accepting a pending appointment, asking an
 * exhibitor for one, the local agenda of sessions and exhibitors, and uploading checks on resume.
 * The helpers log in, open card fragments and read a day page's rows. Each row is built fresh from
 * the adapter, so every read shows the current data.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import agenda.ui.AgendaDialog;
import agenda.ui.AgendaFragment;
import agenda.ui.ChangeAppointmentDialog;
import agenda.ui.ConferenceDetailFragment;
import agenda.ui.ExhibitorFragment;
import agenda.ui.ExpositorFragment;
import agenda.ui.MiAgendaFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.ExpositorExtendido;
import es.rentador.congresoaecc.model.networking.MatchMakingCheck;
import es.rentador.congresoaecc.networking.LoginActivity;
import es.rentador.congresoaecc.testing.ServerTest;

public class AgendaTest extends ServerTest {

    /**
     * The account that loggedIn uses, and whose stored data server.citas and server.checks return.
     */
    static final String EMAIL = "ana.garcia@example.com";

    /** Starts the app, logs in through the login form and starts MainActivity again, as the login does. */
    private ActivityController<MainActivity> loggedIn() {
        startMain();
        logIn(EMAIL, "congreso2022");
        // A new MainActivity is built after login, and finishBackgroundWork lets its background
        // work end before the test reads any screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        return main;
    }

    /**
     * Moves the pager to the day and idles the main looper so the page fragment is in place, then
     * takes that page's lvAgenda list.
     */
    private static ListView page(Fragment agenda, int position) {
        ViewPager pager = agenda.getView().findViewById(R.id.pagerAgendaConExpositores);
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.lvAgenda);
    }

    /**
     * Passing no view to reuse builds a new row each time, so its text and colour come from the
     * adapter's current data.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The row's text only has to start with the given lines; its vwCitaEstado background must be
     * the given colour.
     */
    private static void assertRow(View row, String text, int color) {
        assertTrue(texts(row), texts(row).startsWith(text));
        assertEquals(row.getResources().getColor(color), ((ColorDrawable) row.findViewById(R.id.vwCitaEstado).getBackground()).getColor());
    }

    /**
     * Puts a card over the current screen with the drawer locked, on the back stack, so that
     * popBackStackImmediate returns to the screen below.
     */
    private static void openCard(MainActivity activity, Fragment card) {
        activity.lockDrawer();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, card, "ficha").addToBackStack("ficha").commit();
        ShadowLooper.idleMainLooper();
    }

    private static ExpositorExtendido exhibitor(Context context, int id) {
        return new DatabaseHelper(context).rawQueryList("select * from expositor where idexpositor=" + id, ExpositorExtendido.class).get(0);
    }

    /**
     * Without a login, opening MiAgenda toasts need_login and starts LoginActivity. Once logged
     * in, the agenda has three day pages with their rows and colours, survives a recreate, and a
     * new intent carrying idcita 3 reopens it on the second day.
     */
    @Test
    public void agendaNeedsLoginThenShowsEachDayWithItsStatesAndOpensOnANotifiedAppointment() {
        ActivityController<MainActivity> firstStart = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        MainActivity first = firstStart.get();
        open(first, "MiAgenda");
        assertEquals(first.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
        // The agenda does not open; the next started activity is the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // the agenda that closed for want of a login goes with its screen
        firstStart.pause().stop().destroy();

        // Off here, and the rows below include pending and rejected appointments.
        Config.TIENE_SOLO_CITAS_ACEPTADAS = false;
        ActivityController<MainActivity> main = loggedIn();
        Fragment agenda = open(main.get(), "MiAgenda");
        ViewPager pager = agenda.getView().findViewById(R.id.pagerAgendaConExpositores);
        // Three day pages, the first one titled 08 JUN; the third page has no appointments.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("08 JUN", pager.getAdapter().getPageTitle(0).toString());
        ListView day1 = page(agenda, 0);
        assertEquals(2, day1.getAdapter().getCount());
        // Day one holds an accepted 10:00 meeting with an extra line and a pending one at 11:30.
        assertRow(row(day1, 0), "10:00\nBioFarma Ibérica\nPresentación", R.color.CitaAceptada);
        assertRow(row(day1, 1), "11:30\nOncoDiagnóstica", R.color.CitaPendiente);
        ListView day2 = page(agenda, 1);
        // Day two holds a rejected appointment and an accepted one.
        assertRow(row(day2, 0), "12:00\nMedTech Soluciones", R.color.CitaRechazada);
        assertRow(row(day2, 1), "16:00\nFundación Investiga", R.color.CitaAceptada);
        assertEquals(0, page(agenda, 2).getAdapter().getCount());
        // rebuilt by the system (rotation), the day pages come back
        main.recreate();
        ShadowLooper.idleMainLooper();
        agenda = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertRow(row(page(agenda, 0), 0), "10:00\nBioFarma Ibérica\nPresentación", R.color.CitaAceptada);

        // Leaves the agenda, then delivers a new intent as a notification would: the extra idcita
        // 3 must reopen the agenda under the tag agenda, on page 1, the second day.
        main.get().getSupportFragmentManager().popBackStackImmediate();
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra(Config.PACKAGE + ".idcita", 3));
        ShadowLooper.idleMainLooper();
        Fragment notified = main.get().getSupportFragmentManager().findFragmentByTag("agenda");
        assertTrue(notified instanceof AgendaFragment);
        assertEquals(1, ((ViewPager) notified.getView().findViewById(R.id.pagerAgendaConExpositores)).getCurrentItem());
    }

    /**
     * An accepted appointment opens no change dialog, while a pending one does. Accepting with no
     * network toasts internet_requerido and keeps the dialog open; with the network back, one
     * CambiaCita request goes out and the local row turns accepted.
     */
    @Test
    public void acceptingAPendingAppointmentSendsItAndShowsItsNewState() {
        Config.TIENE_SOLO_CITAS_ACEPTADAS = false;
        MainActivity activity = loggedIn().get();
        ListView day1 = page(open(activity, "MiAgenda"), 0);
        day1.performItemClick(row(day1, 0), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChangeAppointmentDialog);
        day1.performItemClick(row(day1, 1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeAppointmentDialog);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app reports that a connection is required; the old info is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btnDialogoCambiaCitaAgendaAceptar).performClick();
        finishBackgroundWork();
        assertEquals(activity.getString(R.string.internet_requerido), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Counted just before the click, so exactly one new request is expected.
        int requests = server.received.size();
        dialog.findViewById(R.id.btnDialogoCambiaCitaAgendaAceptar).performClick();
        finishBackgroundWork();
        assertEquals(requests + 1, server.received.size());
        assertEquals("CambiaCita", server.received.get(requests).service);
        assertEquals("2", server.received.get(requests).param("idcita"));
        // The request carries estado 1, yet the row is stored below with Estado 2.
        assertEquals("1", server.received.get(requests).param("estado"));
        assertFalse(dialog.isShowing());
        assertEquals(2, new DatabaseHelper(activity).query(Cita.class, "where idcita=2", "").get(0).Estado);
        // The row, built again, now shows the accepted colour.
        assertRow(row(day1, 1), "11:30\nOncoDiagnóstica", R.color.CitaAceptada);
    }

    /**
     * Ticking the agenda box on exhibitor 2's card opens AgendaDialog and leaves the box unticked.
     * The dialog offers three days and eighteen coloured slots and refuses a past slot and notes
     * that are too short; a valid request reaches the server, is stored with Estado 0, closes the
     * dialog and ticks the box.
     */
    @Test
    public void requestingAnAppointmentFromAnExhibitorCard() {
        Config.SIMULA_FECHAS = true;
        Config.TIENE_SOLO_CITAS_ACEPTADAS = false;
        MainActivity activity = loggedIn().get();
        openCard(activity, ExhibitorFragment.newInstance(exhibitor(activity, 2), null, null));
        CheckBox box = activity.findViewById(R.id.chkExpositorFichaAgendado);
        box.performClick();
        assertFalse(box.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgendaDialog);

        // Slots are half an hour apart: slot 5 shows 11:30 and slot 6 goes out as 12:00, so slot 0
        // is 09:00 and slot 2 is 10:00, the times of day one's accepted and pending appointments
        // at slots 2 and 5.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.spnDialogoAgendaDias)).getAdapter().getCount());
        Spinner hours = dialog.findViewById(R.id.spnDialogoAgendaHora);
        assertEquals(18, hours.getAdapter().getCount());
        int[] slots = {0, 2, 5, 6};
        int[] colors = {R.color.CitaAceptada, R.color.CitaAceptada, R.color.CitaPendiente, R.color.CitaAceptada};
        for (int i = 0; i < slots.length; i++) {
            TextView slot = (TextView) hours.getAdapter().getView(slots[i], null, hours);
            assertEquals(activity.getResources().getColor(colors[i]), slot.getCurrentTextColor());
        }
        assertEquals("11:30", ((TextView) hours.getAdapter().getView(5, null, hours)).getText().toString());

        EditText notes = dialog.findViewById(R.id.txtDialogoAgendaNotas);
        View accept = dialog.findViewById(R.id.btnDialogoAgendaAceptar);
        notes.setText("Quiero conocer sus kits");
        // Slot 0 is refused as earlier than now.
        hours.setSelection(0);
        accept.performClick();
        assertEquals(activity.getString(R.string.fecha_menor_ahora), ShadowToast.getTextOfLatestToast());
        hours.setSelection(6);
        // Six characters counting the spaces, fewer than the 10 the toast asks for.
        notes.setText(" Hola ");
        accept.performClick();
        assertEquals(activity.getString(R.string.introduzca_n_caracteres, 10), ShadowToast.getTextOfLatestToast());
        // Counted after the refused attempts, so the next check covers only the valid request.
        int requests = server.received.size();

        notes.setText("Quiero conocer sus kits");
        accept.performClick();
        finishBackgroundWork();
        assertEquals(requests + 1, server.received.size());
        // idcuenta carries the exhibitor's id, 2.
        assertEquals("2", server.received.get(requests).param("idcuenta"));
        assertEquals(activity.getString(R.string.ok_peticion_cita), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> onServer = server.citas(EMAIL);
        // Slot 6 of the first day, 08 June, reaches the server as 12:00.
        assertEquals("2022-06-08T12:00:00", onServer.get(onServer.size() - 1).get("Inicio"));
        // The newest local appointment by idcita goes to account 2, with Estado 0 and the notes as
        // typed.
        Cita stored = new DatabaseHelper(activity).query(Cita.class, "", " order by idcita desc").get(0);
        assertEquals(2, stored.IdCuentaDestino);
        assertEquals(0, stored.Estado);
        assertEquals("Quiero conocer sus kits", stored.Notas);
        assertFalse(dialog.isShowing());
        // The box is ticked only now, after the request has succeeded.
        assertTrue(box.isChecked());
    }

    /**
     * With AGENDA_EXPOSITORES off, MiAgenda opens a MiAgendaFragment. Session 13 is saved from its
     * card and exhibitor 3 from its own card at 10:30. The list shows both in time order, and
     * clicking a row opens the matching card.
     */
    @Test
    public void myAgendaListsTheSavedSessionAndExhibitorInTimeOrder() {
        Config.AGENDA_EXPOSITORES = false;
        MainActivity activity = startMain();
        DatabaseHelper database = new DatabaseHelper(activity);
        Evento session = database.query(Evento.class, "where idevent=13", "").get(0);
        openCard(activity, ConferenceDetailFragment.newInstance(session));
        activity.findViewById(R.id.chkFichaConferenciaAgendado).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogoAceptar).performClick();
        // Back to the screen below before the next card is opened.
        activity.getSupportFragmentManager().popBackStackImmediate();

        openCard(activity, ExhibitorFragment.newInstance(exhibitor(activity, 3), null, null));
        activity.findViewById(R.id.chkExpositorFichaAgendado).performClick();
        // The time dialog is set to 10:30 before it is accepted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.tpDialogoHora)).setCurrentHour(10);
        ((TimePicker) dialog.findViewById(R.id.tpDialogoHora)).setCurrentMinute(30);
        dialog.findViewById(R.id.btnDialogoAceptar).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();

        Fragment agenda = open(activity, "MiAgenda");
        assertTrue(agenda instanceof MiAgendaFragment);
        ListView list = agenda.getView().findViewById(R.id.lvAgenda);
        // The 10:30 exhibitor comes first even though it was saved after the 12:00 session, so the
        // rows are in time order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("08 Jun\n10:30\nMedTech Soluciones\n", texts(row(list, 0)));
        // The session row shows the session's NombreEn.
        assertEquals("08 Jun\n12:00\n" + session.NombreEn + "\n", texts(row(list, 1)));

        // Row 1, the session, opens its detail card, and row 0, the exhibitor, opens a fragment
        // tagged expositor3.
        list.performItemClick(row(list, 1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConferenceDetailFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        list.performItemClick(row(list, 0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("expositor3") instanceof ExpositorFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
    }

    /**
     * On resume, a check with IdCita 0 is uploaded and then holds the appointment id that comes
     * back, while a check that already has IdCita 3 is neither sent nor changed.
     */
    @Test
    public void onResumeUploadsTheChecksWithoutAppointmentAndStoresTheirAppointmentIds() throws Exception {
        Config.TIENE_NETWORKING_CHECK_CITAS = true;
        Config.ACTUALIZA_ON_RESUME = false;
        // As the app starts when built with the flag on: its table is registered and made
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).createDatabase();
        ActivityController<MainActivity> main = loggedIn();
        DatabaseHelper database = new DatabaseHelper(main.get());
        // A check of a meeting with account 1 on the 8th, and one that already has its appointment
        database.getDatabase().execSQL("insert into MatchMakingCheck (IdContactoCita, IdCita, Codigo, Fecha) values "
                + "(1, 0, 'LOC9', 1654682400000), (3, 3, 'LOC8', 1654768800000)");

        // Pausing and resuming runs onResume, which is where the checks are uploaded.
        main.pause().resume();
        finishBackgroundWork();
        List<Map<String, Object>> sent = server.checks(EMAIL);
        assertEquals(1, sent.size());
        // Only LOC9's check, the one without an appointment, reached the server.
        assertEquals("LOC9", sent.get(0).get("Codigo"));
        // Ordered by idcontactocita, so row 0 is LOC9's check, which now has IdCita 1, and row 1
        // is LOC8's, which keeps 3.
        List<MatchMakingCheck> stored = database.query(MatchMakingCheck.class, "", " order by idcontactocita");
        assertEquals(1, stored.get(0).IdCita);
        assertEquals(3, stored.get(1).IdCita);
    }
}
