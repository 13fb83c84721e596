/*
 * Tests the networking login through LoginActivity against ServerTest's server. A good login
 * stores the profile and the contact code, hides the menu locks and starts MainActivity. A login
 * that is not remembered still loads the user's data on the next start, and a wrong password stays
 * on the form. Results are read from DatabaseHelper tables, Config statics and the shared
 * preferences named by Config.PACKAGE. startMain runs before each login so the app's data is
 * loaded first.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import data.DatabaseHelper;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.networking.Participante;
import es.rentador.congresoaecc.model.networking.Perfil;
import es.rentador.congresoaecc.networking.LoginActivity;
import es.rentador.congresoaecc.testing.ServerTest;

public class LoginTest extends ServerTest {

    @Test
    public void networkingLoginStoresTheProfileUnlocksTheMenuAndOpensTheMain() {
        startMain();
        LoginActivity login = logIn("ana.garcia@example.com", "congreso2022");

        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<Perfil> stored = new DatabaseHelper(login).query(Perfil.class, "", "");
        assertEquals(1, stored.size());
        assertEquals(301, stored.get(0).IdPerfil);
        // The login also copies the profile id into the static Config.ID_PERFIL_NETWORKING.
        assertEquals(301, Config.ID_PERFIL_NETWORKING);
        assertEquals("LOC1234", login.getSharedPreferences(Config.PACKAGE, 0).getString("RentadorCode", ""));
        // Every lock icon registered in Config.NETWORKING_LOCKS must be hidden once the user is
        // logged in.
        for (ImageView lock : Config.NETWORKING_LOCKS) assertEquals(android.view.View.GONE, lock.getVisibility());
    }

    @Test
    public void aLoginNotRememberedStillLoadsTheUsersNetworkingData() {
        startMain();
        // The third argument is false, so no password is stored in the preferences.
        LoginActivity login = logIn("ana.garcia@example.com", "congreso2022", false);
        assertEquals("", login.getSharedPreferences(Config.PACKAGE, 0).getString("Password", ""));

        // The next start must still know the email and download the two participants.
        startMain();
        assertEquals("ana.garcia@example.com", Config.email);
        assertEquals(2, new DatabaseHelper(login).query(Participante.class, "", "").size());
    }

    @Test
    public void loginEntitiesWithoutPasswordAskOnlyForTheAcceptedAppointments() {
        startMain();
        // The login values are set directly, with no password, and then the entity update that
        // follows a login is run.
        Config.email = "ana.garcia@example.com";
        Config.rentadorCode = "LOC1234";
        Config.actualizaEntidadesConLogin(RuntimeEnvironment.getApplication());
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // populate runs over the downloaded data. Sorted by idcita, only two appointments are
        // expected, the second with id 4.
        database.populate();
        List<Cita> citas = database.query(Cita.class, "", " order by idcita");
        assertEquals(2, citas.size());
        assertEquals(4, citas.get(1).IdCita);
    }

    @Test
    public void aWrongPasswordIsShownOnThePasswordField() {
        startMain();
        LoginActivity login = logIn("ana.garcia@example.com", "otraclave");
        assertEquals(login.getString(R.string.error_incorrect_password),
                ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        // A refused login neither starts MainActivity nor stores any profile.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(0, new DatabaseHelper(login).query(Perfil.class, "", "").size());
    }

    @Test
    public void passwordLoginAlsoDownloadsTheContactsAppointments() {
        // Password login is switched on before startMain, so the app starts with it.
        Config.TIENE_LOGIN_CON_PASSWORD = true;
        startMain();
        LoginActivity login = logIn("ana.garcia@example.com", "congreso2022");

        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login records the contact's id in Config.ID_CONTACTO_LOGIN.
        assertEquals(501, Config.ID_CONTACTO_LOGIN);
        List<Cita> citas = new DatabaseHelper(login).query(Cita.class, "", " order by idcita");
        assertEquals(2, citas.size()); // only the accepted ones (Config.TIENE_SOLO_CITAS_ACEPTADAS)
        assertEquals(1, citas.get(0).IdCita);
        assertEquals(4, citas.get(1).IdCita);
    }
}
