/*
 * Tests the networking features after a login, against ServerTest's server. They cover the
 * participants list with its sector filter and favourites, conversations with sending and
 * notification intents, deleting a conversation, editing and saving the profile with a photo or
 * logo, and the news screen. Helpers wrap common steps: login logs in and restarts MainActivity,
 * row and tap read and click list rows through the adapter, and requests filters the server's
 * received requests by service. shown returns the fragment currently added in the container. Each
 * test checks the views, the requests the server recorded and the DatabaseHelper tables.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.networking.ui.ConversacionesFragment;
import app.networking.ui.NewsFragment;
import app.networking.ui.ParticipantesFragment;
import app.networking.ui.ProfileFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.model.networking.Conversacion;
import es.rentador.congresoaecc.model.networking.ConversacionEliminada;
import es.rentador.congresoaecc.model.networking.ParticipanteFavorito;
import es.rentador.congresoaecc.model.networking.Perfil;
import es.rentador.congresoaecc.networking.LoginActivity;
import es.rentador.congresoaecc.testing.ServerTest;
import networking.ConversationFragment;
import server.EventServer;

public class NetworkingTest extends ServerTest {

    private static final String EMAIL = "ana.garcia@example.com";

    /** Starts the app, logs in through LoginActivity (remembering the password) and starts MainActivity again, as the login does. */
    private MainActivity login() {
        // startMain runs before logIn so the app's data is loaded. It runs again afterwards so the
        // returned activity starts as logged in.
        startMain();
        logIn(EMAIL, "congreso2022");
        return startMain();
    }

    /** The texts of row i of the list, as its adapter draws it. */
    private static String row(ListView list, int i) {
        // The adapter builds the row with a null convertView, so rows that are off screen can be
        // read too.
        return texts(list.getAdapter().getView(i, null, list));
    }

    private static void tap(ListView list, int i) {
        // The adapter builds the row and passes it as the clicked view, with i as both position
        // and id. finishBackgroundWork lets any download or fragment change started by the click
        // complete.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        finishBackgroundWork();
    }

    private List<EventServer.Request> requests(String service) {
        // The requests are kept in the order the server recorded them, so get(0) is the first call
        // to that service.
        List<EventServer.Request> found = new java.util.ArrayList<EventServer.Request>();
        for (EventServer.Request r : server.received) if (service.equals(r.service)) found.add(r);
        return found;
    }

    /** The fragment on top in the container (a removed one stays known while the back stack holds it). */
    private static Fragment shown(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment that is no longer added counts as nothing shown, so the result is null.
        return f != null && f.isAdded() ? f : null;
    }

    @Test
    public void participantsNeedLoginThenListNarrowBySectorAndStoreFavourites() {
        MainActivity first = startMain();
        // Before login, the option shows the need_login toast and starts LoginActivity once
        // background work finishes. The container stays empty.
        open(first, "Participantes");
        assertEquals(first.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
        finishBackgroundWork();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertNull(shown(first));

        // The filter is switched on before the logged-in activity is built, so that activity has
        // it.
        Config.TIENE_FILTRO_PARTICIPANTES = true;
        logIn(EMAIL, "congreso2022");
        // A controller is kept so the activity can be recreated at the end of the test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        MainActivity activity = main.get();
        Fragment fragment = open(activity, "Participantes");
        assertTrue(fragment instanceof ParticipantesFragment);
        ListView list = fragment.getView().findViewById(R.id.lvParticipantes);
        // the others, by name, with company and position
        assertEquals(2, list.getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Luis Romero\nBioFarma Ibérica\nDelegado médico"));
        assertTrue(row(list, 1).contains("Marta Vidal"));

        // dropdown position 3 is "Industria farmacéutica", position 1 "Hospital o centro sanitario"
        activity.onNavigationItemSelected(3, 3);
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).contains("Luis Romero"));
        activity.onNavigationItemSelected(1, 1);
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).contains("Marta Vidal"));
        activity.onNavigationItemSelected(0, 0);
        assertEquals(2, list.getCount());

        // The same row view is clicked twice. The first click stores participant 502 as a
        // favourite, and the second removes it.
        View luis = list.getAdapter().getView(0, null, list);
        ((CheckBox) luis.findViewById(R.id.chkParticipanteFavorito)).performClick();
        DatabaseHelper db = new DatabaseHelper(activity);
        List<ParticipanteFavorito> favourites = db.query(ParticipanteFavorito.class, "", "");
        assertEquals(1, favourites.size());
        assertEquals(502, favourites.get(0).IdParticipante);
        // A freshly built row shows the stored favourite as ticked, so the adapter reads
        // favourites back from the database.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chkParticipanteFavorito)).isChecked());
        ((CheckBox) luis.findViewById(R.id.chkParticipanteFavorito)).performClick();
        assertEquals(0, db.query(ParticipanteFavorito.class, "", "").size());

        // a tap opens the conversation with that participant
        tap(list, 1);
        // The conversation opened takes the tapped participant's id, 503, as its conversationId.
        assertEquals(503, ((ConversationFragment) shown(activity)).conversationId);
        assertTrue(texts(shown(activity).getView()).contains("Marta, ¿vas a la mesa redonda de prevención?"));
        // rebuilt by the system (rotation), it is the same conversation
        main.recreate();
        finishBackgroundWork();
        assertTrue(texts(shown(main.get()).getView()).contains("Marta, ¿vas a la mesa redonda de prevención?"));
    }

    @Test
    public void conversationsListOpenSendAndFollowNotifications() {
        MainActivity activity = login();
        Fragment fragment = open(activity, "Conversaciones");
        assertTrue(fragment instanceof ConversacionesFragment);
        ListView list = fragment.getView().findViewById(R.id.lvParticipantes);
        // newest first: Marta (11:40, one message of the user's, unread), Luis (09:52, two messages)
        assertEquals(2, list.getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Marta Vidal") && row(list, 0).contains("08/06 11:40\n1\n")
                && row(list, 0).contains(activity.getString(R.string.conversacion_enviado)));
        assertTrue(row(list, 1), row(list, 1).contains("Luis Romero") && row(list, 1).contains("08/06 09:52\n2\n"));

        // Row 1 is the older conversation, with participant 502.
        tap(list, 1);
        ConversationFragment conversation = (ConversationFragment) shown(activity);
        assertEquals(502, conversation.conversationId);
        // Opening a conversation sets the action bar title to the participant's name.
        assertEquals("Luis Romero", activity.getSupportActionBar().getTitle());
        ListView messages = conversation.getView().findViewById(R.id.lvConversacion);
        assertEquals(2, messages.getCount());
        assertTrue(row(messages, 0).startsWith("Hola Luis, ¿podemos vernos en el stand A1?\n08/06 09:45"));
        assertTrue(row(messages, 1).startsWith("Claro, Ana. Te espero a las 10:00."));

        // an empty message is not sent
        View send = conversation.getView().findViewById(R.id.btnConversacionEnviar);
        // With the text field still empty, no EnviaMensaje request is made.
        send.performClick();
        finishBackgroundWork();
        assertEquals(0, requests("EnviaMensaje").size());

        EditText text = conversation.getView().findViewById(R.id.txtConversacionMensaje);
        text.setText("Perfecto, hasta luego");
        send.performClick();
        finishBackgroundWork();
        // The message is sent with the stored email and the remembered password as credentials,
        // and the participant's id as idcontacto.
        EventServer.Request sent = requests("EnviaMensaje").get(0);
        assertEquals(EMAIL, sent.param("user"));
        assertEquals("congreso2022", sent.param("password"));
        assertEquals("502", sent.param("idcontacto"));
        assertEquals("Perfecto, hasta luego", sent.param("mensaje"));
        // After sending, the new message is the third row, the field is cleared, and the database
        // holds three lines for contact 502.
        assertEquals(3, messages.getCount());
        assertTrue(row(messages, 2).startsWith("Perfecto, hasta luego"));
        assertEquals("", text.getText().toString());
        assertEquals(3, new DatabaseHelper(activity).query(Conversacion.class, " where idcontacto=502", "").size());

        // a notification for the conversation shown refreshes it; one for another opens that one
        Map<String, Object> line = new HashMap<String, Object>();
        // The incoming line (EnviasTu false) is added to the user's conversations on the server.
        // Its creation time is later than the others, so it becomes the last row.
        line.put("IdConversacion", 10L);
        line.put("IdContacto", 502L);
        line.put("Mensaje", "Gracias");
        line.put("Creada", "2100-01-01T10:00:00");
        line.put("Estado", 0L);
        line.put("EnviasTu", false);
        server.conversaciones(EMAIL).add(line);
        // The conversation id extra is delivered to onNewIntent. For the conversation on screen,
        // the same fragment stays and reloads its messages.
        activity.onNewIntent(new Intent().putExtra(Config.PACKAGE + ".idconversacion", 502));
        finishBackgroundWork();
        assertTrue(shown(activity) == conversation);
        assertTrue(row(messages, 3).startsWith("Gracias"));

        // For another id, the container switches to that conversation, which holds a single
        // message.
        activity.onNewIntent(new Intent().putExtra(Config.PACKAGE + ".idconversacion", 503));
        finishBackgroundWork();
        assertEquals(503, ((ConversationFragment) shown(activity)).conversationId);
        assertEquals(1, ((ListView) shown(activity).getView().findViewById(R.id.lvConversacion)).getCount());
    }

    @Test
    public void longPressDeletesAConversationAfterConfirming() {
        MainActivity activity = login();
        ListView list = open(activity, "Conversaciones").getView().findViewById(R.id.lvParticipantes);
        // The listener is called directly, with a null view, for row 0, the newest conversation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming removes that conversation from the list and records its contact id in
        // ConversacionEliminada, leaving the other row.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishBackgroundWork();
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).contains("Luis Romero"));
        List<ConversacionEliminada> deleted = new DatabaseHelper(activity).query(ConversacionEliminada.class, "", "");
        assertEquals(503, deleted.get(0).IdContacto);
    }

    @Test
    public void profileShowsSavesChangesAndUploadsThePhoto() {
        // TieneFoto on the server profile makes the screen ask for the user's photo.
        server.list("Perfil").get(0).put("TieneFoto", true);
        MainActivity activity = login();
        Fragment fragment = open(activity, "Perfil");
        assertTrue(fragment instanceof ProfileFragment);
        String shown = texts(fragment.getView());
        assertTrue(shown, shown.contains("Ana García\nHospital Clínico del Norte\nInmunoterapia y cuidados"));
        ImageView logo = fragment.getView().findViewById(R.id.imgPerfilLogo);
        // The logo view keeps the ic_logo drawable.
        assertEquals(R.drawable.ic_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The photo is requested in the background, so waitFor polls until the request arrives.
        // The request's id is the profile id, 301.
        ConferencesTest.waitFor(() -> !requests("DameFotoUsuario").isEmpty());
        assertEquals("301", requests("DameFotoUsuario").get(0).param("id"));


        ((EditText) fragment.getView().findViewById(R.id.txtPerfilIntereses)).setText("Ensayos en fase I");
        ((Spinner) fragment.getView().findViewById(R.id.spPerfilAreasInteres)).setSelection(2);
        // The interests text and spinner position 2 were changed just above. Tapping the photo and
        // confirming the dialog then starts the camera for a result.
        fragment.getView().findViewById(R.id.imgPerfilFoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishBackgroundWork();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 20 by 20 bitmap in the "data" extra comes back as the camera's result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        fragment.getView().findViewById(R.id.btnPerfilGuardar).performClick();
        // SaveProfileTask runs on the thread pool
        ConferencesTest.waitFor(() -> !fragment.isAdded());

        // The save sends the edited interests and the subsector at spinner position 2, and uploads
        // the photo under foto/ plus the profile id. The same values, with TieneFoto set, are
        // stored in the local profile.
        EventServer.Request update = requests("ActualizaInteresesPerfil").get(0);
        assertEquals("Ensayos en fase I", update.param("intereses"));
        assertEquals("Investigación clínica", update.param("subsector"));
        assertTrue(server.imagenes.containsKey("foto/301"));
        Perfil stored = new DatabaseHelper(activity).query(Perfil.class, "", "").get(0);
        assertEquals("Ensayos en fase I", stored.DescripcionIntereses);
        assertEquals("Investigación clínica", stored.SubSector);
        assertTrue(stored.TieneFoto);
        assertNull(shown(activity));
    }

    @Test
    public void aNewLogoAloneKeepsTheStoredInterestsAndTheUserMayLeaveWhileItSaves() throws Exception {
        MainActivity activity = login();
        Fragment fragment = open(activity, "Perfil");
        // This time only the logo is replaced, and the interests are left untouched.
        fragment.getView().findViewById(R.id.imgPerfilLogo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        fragment.getView().findViewById(R.id.btnPerfilGuardar).performClick();
        // Back is pressed right after saving, so the screen closes while the save is still
        // running.
        activity.onBackPressed();
        DatabaseHelper database = new DatabaseHelper(activity);
        // waitFor polls the stored profile until the save has set TieneLogo.
        ConferencesTest.waitFor(() -> database.query(Perfil.class, "", "").get(0).TieneLogo);
        // the save's answer reaches the closed screen
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertTrue(server.imagenes.containsKey("logo/301"));
        // The stored interests keep their earlier value, because the text was never edited.
        assertEquals("Inmunoterapia y cuidados", database.query(Perfil.class, "", "").get(0).DescripcionIntereses);
        assertNull(shown(activity));
    }

    @Test
    public void savingAnUnchangedProfileJustCloses() {
        MainActivity activity = login();
        // With nothing changed, saving closes the screen without any update request or image
        // upload.
        open(activity, "Perfil").getView().findViewById(R.id.btnPerfilGuardar).performClick();
        finishBackgroundWork();
        assertNull(shown(activity));
        assertEquals(0, requests("ActualizaInteresesPerfil").size());
        assertEquals(0, server.imagenes.size());
    }

    @Test
    public void newsListsTheExhibitorsOfTheSectorAndTheParticipantsSharingAreas() {
        // Enabled before login, so the activity started after login has the option.
        Config.TIENE_NOVEDADES = true;
        MainActivity activity = login();
        Fragment fragment = open(activity, "Novedades");
        assertTrue(fragment instanceof NewsFragment);
        // The news lists are filled by background work, so that work is finished before the lists
        // are read.
        finishBackgroundWork();
        // profile sector "1": exhibitors 1 and 2; areas "Inmunoterapia": Luis, not Marta
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.llNovedadesExpositores).getVisibility());
        ListView exhibitors = fragment.getView().findViewById(R.id.fichaNovedadesExpositoresContainer)
                .findViewById(R.id.lvExpositores);
        assertEquals(2, exhibitors.getCount());
        assertTrue(row(exhibitors, 0).contains("BioFarma Ibérica"));
        assertTrue(row(exhibitors, 1).contains("OncoDiagnóstica"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.llNovedadesParticipantes).getVisibility());
        ListView participants = fragment.getView().findViewById(R.id.fichaNovedadesParticipantesContainer)
                .findViewById(R.id.lvParticipantes);
        assertEquals(1, participants.getCount());
        assertTrue(row(participants, 0).contains("Luis Romero"));
        // The participant with no shared area appears nowhere on the screen.
        assertFalse(texts(fragment.getView()).contains("Marta Vidal"));
    }
}
