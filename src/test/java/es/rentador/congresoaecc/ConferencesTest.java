/*
 * Drives the congress programme, session cards, comments, votes and speakers through the real
 * MainActivity, against the `server` object from ServerTest, whose served rows and recorded
 * requests the tests both edit and read. Each test first changes served rows or Config flags, then
 * starts the activity and opens a drawer option. It then acts on views and checks the screen, the
 * local database and what the server recorded. The static helpers list, tap, menu, rows and
 * waitFor idle the main looper so fragment transactions and posted work finish before a view is
 * read; ExhibitorsTest reuses waitFor.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import agenda.ui.CommentDialog;
import agenda.ui.ConferenceDetailFragment;
import agenda.ui.ConferenciasFragment;
import agenda.ui.SpeakerFragment;
import agenda.ui.SpeakerListFragment;
import agenda.ui.WebViewFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.model.MiAgenda;
import es.rentador.congresoaecc.model.ValoracionEvento;
import es.rentador.congresoaecc.testing.ServerTest;

public class ConferencesTest extends ServerTest {

    @Test
    public void programmeShowsEachDaysSessionsAndSearchNarrowsThem() {
        MainActivity activity = startMain();
        Fragment fragment = open(activity, activity.getString(R.string.opcion_congreso));
        assertTrue(fragment instanceof ConferenciasFragment);
        ViewPager pager = fragment.getView().findViewById(R.id.pagerConferencias);
        // Three pages, one per congress day; the first page's title is the date of the first day's
        // sessions.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("08 JUN", pager.getAdapter().getPageTitle(0).toString());
        ListView list = list(fragment);
        // Each row's texts come one per line, as texts() returns them: start, end, name, room and
        // sponsor; the first and third rows have an empty fifth text.
        assertEquals(List.of("09:30\n10:00\nOpening\nAuditorio\n\n",
                "10:00\n11:30\nAdvances in immunotherapy\nSala 1\nBioFarma Ibérica\n",
                "12:00\n13:30\nRound table: prevention\nSala 2\n\n"), rows(list));

        MenuItem search = menu(activity).findItem(R.id.conferencias_action_search);
        // The search view exists only once the action item is expanded; setQuery with submit false
        // filters through the text-change listener alone.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("preven", false);
        assertEquals(1, list.getCount());
        // A fresh row from the adapter is used, so its name can be read even if the list has not
        // laid out its children.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.lblConferenciaNombre);
        Spanned shown = (Spanned) name.getText();
        // The first bold span must cover exactly the typed query, so the match is highlighted
        // inside the session name.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("preven", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
        // Collapsing the search clears the filter, and all three sessions come back.
        search.collapseActionView();
        assertEquals(3, list.getCount());
    }

    @Test
    public void sessionDetailRatesStoresInMyAgendaCommentsAndVotes() {
        // Served rows are edited before startMain so the startup load stores them: event 12 gets a
        // rating deadline and comments, event 13 a comment deadline and a questionnaire.
        setEvent("12", "ValoracionFin", "2099-01-01T00:00:00");
        setEvent("12", "TieneComentarios", true);
        setEvent("13", "ComentariosFin", "2099-01-01T00:00:00");
        setEvent("13", "TieneCuestionario", true);
        setEvent("13", "CuestionarioFin", "2099-01-01T00:00:00");
        // The vote page address is taken from the first App row.
        server.list("App").get(0).put("URLVotacion", "https://services.example/paginas/votacion.html");
        // Static Config fields are read by the running app, so they are set before the activity
        // starts.
        Config.AGENDA_EXPOSITORES = false;
        // The preference is written with commit, synchronously, so it is already stored when the
        // activity reads it at start.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(Config.PACKAGE, 0).edit()
                .putBoolean("no_mostrar_explicacion_conferencias", true).commit();
        MainActivity activity = startMain();
        ListView list = list(open(activity, activity.getString(R.string.opcion_congreso)));
        DatabaseHelper database = new DatabaseHelper(activity);

        // Row 1 is event 12, as the rating and agenda queries below show.
        ConferenceDetailFragment detail = tap(activity, list, 1);
        String shown = texts(detail.getView());
        assertTrue(shown, shown.contains("Advances in immunotherapy\n") && shown.contains("10:00\n11:30\nSala 1\n")
                && shown.contains("BioFarma Ibérica") && shown.contains("News on immune treatments."));
        ListView speakers = detail.getView().findViewById(R.id.lvPonentes);
        assertEquals(2, speakers.getCount());
        assertTrue(rows(speakers).get(0).startsWith("Dra. Elena Martín"));

        ((RatingBar) detail.getView().findViewById(R.id.rtbConferencia)).setRating(4);
        // Sending runs in the background, so the test polls the database until the row for event
        // 12 with value 4 appears, then checks that the server got the same value.
        detail.getView().findViewById(R.id.btnEnviaValoracionConferencia).performClick();
        waitFor(() -> database.query(ValoracionEvento.class, " where idevent=12 and valor=4", "").size() == 1);
        assertEquals("4", server.valoraciones.get(0).get("valor"));
        assertEquals(activity.getString(R.string.envio_correcto), ShadowToast.getTextOfLatestToast());

        // The agenda box asks in a dialog: accept adds the MiAgenda row, and a second tap offers
        // delete, which removes it and leaves none.
        detail.getView().findViewById(R.id.chkFichaConferenciaAgendado).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogoAceptar).performClick();
        assertEquals(1, database.query(MiAgenda.class, " where idevent=12", "").size());
        detail.getView().findViewById(R.id.chkFichaConferenciaAgendado).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogoEliminar).performClick();
        assertEquals(0, database.query(MiAgenda.class, " where idevent=12", "").size());

        // Event 12 has comments on but no ComentariosFin, unlike event 13, and its comment action
        // answers with a toast instead of a dialog.
        menu(activity).performIdentifierAction(R.id.FichaConferenciaComentario, 0);
        assertEquals(activity.getString(R.string.comentarios_disponibles_hora), ShadowToast.getTextOfLatestToast());

        // Leaving and reopening the card shows the stored rating, read back as 4.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        detail = tap(activity, list, 1);
        assertEquals(4, ((RatingBar) detail.getView().findViewById(R.id.rtbConferencia)).getRating(), 0);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Row 2 is event 13, whose comment action opens the CommentDialog.
        tap(activity, list, 2);
        menu(activity).performIdentifierAction(R.id.FichaConferenciaComentario, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog);
        // Sending with an empty text posts nothing to the server.
        dialog.findViewById(R.id.btnDialogoComentarioEnviar).performClick();
        finishBackgroundWork();
        assertTrue(server.comentarios.isEmpty());
        ((EditText) dialog.findViewById(R.id.txtDialogoComentario)).setText("Muy útil");
        dialog.findViewById(R.id.btnDialogoComentarioEnviar).performClick();
        finishBackgroundWork();
        // The comment is sent for table event and record 13, after which the dialog closes with
        // the success toast.
        Map<String, Object> comment = server.comentarios.get(0);
        assertEquals("event 13 Muy útil", comment.get("tabla") + " " + comment.get("idRegistro") + " " + comment.get("comentario"));
        assertEquals(activity.getString(R.string.envio_correcto), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // The vote action puts a WebViewFragment in the container, loading the address from the
        // App row.
        menu(activity).performIdentifierAction(R.id.FichaConferenciaVotacion, 0);
        ShadowLooper.idleMainLooper();
        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(web instanceof WebViewFragment);
        assertEquals("https://services.example/paginas/votacion.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void commentTheServiceRejectsToastsTheErrorAndStaysOpen() {
        // For record id 99 the send fails: the error toast shows, the dialog stays open and the
        // server records no comment.
        CommentDialog dialog = new CommentDialog(startMain(), 99);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.txtDialogoComentario)).setText("Hola");
        dialog.findViewById(R.id.btnDialogoComentarioEnviar).performClick();
        finishBackgroundWork();
        assertEquals(dialog.getContext().getString(R.string.error_envio), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && server.comentarios.isEmpty());
    }

    @Test
    public void speakersListSearchesAndOpensTheSpeakerWithTheirSessions() {
        MainActivity activity = startMain();
        Fragment fragment = open(activity, "Ponentes");
        assertTrue(fragment instanceof SpeakerListFragment);
        ListView list = fragment.getView().findViewById(R.id.lvPonentes);
        // Four speakers before searching; the query keeps one.
        assertEquals(4, list.getCount());
        MenuItem search = menu(activity).findItem(R.id.ponentes_action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("elena", false);
        assertEquals(1, list.getCount());

        // Tapping the one row left opens that speaker's card in the container.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        Fragment speaker = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(speaker instanceof SpeakerFragment);
        String shown = texts(speaker.getView());
        assertTrue(shown, shown.contains("Dra. Elena Martín\nJefa de Oncología Médica\nHospital Universitario Central\n")
                && shown.contains("https://twitter.com/elenamartin") && shown.contains("https://es.linkedin.com/in/elena-martin")
                && shown.contains("Immunotherapy specialist."));
        // The photo is requested in the background; waitFor polls until a DameFotoContacto request
        // for contact 101 has reached the server.
        waitFor(() -> server.received.stream().anyMatch(r -> "DameFotoContacto".equals(r.service) && r.param("idc").equals("101")));
        // The card lists the speaker's two sessions, in the order checked.
        ListView sessions = speaker.getView().findViewById(R.id.lvConferencias);
        List<String> rows = rows(sessions);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Advances in immunotherapy") && rows.get(1).contains("Early diagnosis"));
    }

    @Test
    public void sessionAndSpeakerCardsComeBackWhenTheSystemRebuildsTheScreen() {
        // Turned on so the session card offers the room-plan action used below.
        Config.TIENE_BOTON_PLANO_CONFERENCIAS = true;
        // Built through an ActivityController, which recreate needs in order to rebuild the
        // activity as the system would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        tap(main.get(), list(open(main.get(), main.get().getString(R.string.opcion_congreso))), 1);
        // After recreate, the container again holds the card of event 12.
        main.recreate();
        ShadowLooper.idleMainLooper();
        Fragment session = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(texts(session.getView()).startsWith("Advances in immunotherapy\n"));
        // the plan of its room locks the drawer, as it does again when rebuilt
        menu(main.get()).performIdentifierAction(R.id.FichaConferenciaPlano, 0);
        ShadowLooper.idleMainLooper();
        main.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(main.get().drawerToggle.isDrawerIndicatorEnabled());
        main.get().onBackPressed();
        ShadowLooper.idleMainLooper();

        // The first speaker's card is rebuilt in the same way.
        ListView speakers = open(main.get(), "Ponentes").getView().findViewById(R.id.lvPonentes);
        speakers.performItemClick(speakers.getAdapter().getView(0, null, speakers), 0, 0);
        ShadowLooper.idleMainLooper();
        main.recreate();
        ShadowLooper.idleMainLooper();
        Fragment speaker = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(texts(speaker.getView()).startsWith("Dr. Jorge Ruiz\n"));
    }

    /**
     * Sets the field on every served event whose IdEvent, as text, equals id, so numeric and text
     * ids both match; an id that matches nothing changes nothing.
     */
    private void setEvent(String id, String field, Object value) {
        for (Map<String, Object> e : server.list("Evento")) {
            if (e.get("IdEvent").toString().equals(id)) e.put(field, value);
        }
    }

    /** The list of the page in front. */
    static ListView list(Fragment programme) {
        ViewPager pager = programme.getView().findViewById(R.id.pagerConferencias);
        // instantiateItem at the current position gives the page fragment the pager shows, and the
        // session list is read from that page.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.lvConferencias);
    }

    static ConferenceDetailFragment tap(MainActivity activity, ListView list, int position) {
        // The row view comes fresh from the adapter, and the position doubles as the id. Idling
        // lets the fragment transaction commit before the container is read, and the cast fails if
        // a different fragment is there.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        return (ConferenceDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Menu menu(MainActivity activity) {
        // Idling first lets pending menu updates run, so the toolbar menu holds the items of the
        // fragment now shown.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Rows are built with getView rather than read from the list's children, so every row is
        // returned whether or not it has been laid out.
        for (int i = 0; i < list.getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds in all, idling the main
        // looper each time so results posted from background threads are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // A last idle and check: the assertion fails if the condition never held.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }
}
