/*
 * Gives each test a freshly started EventServer and a helper that logs in through LoginActivity's
 * real form. JUnit runs a superclass's @Before methods before a subclass's and its @After methods
 * after them. So AppTest has recorded activities and Config before startServer runs. stopServer
 * runs before timers are cancelled and Config is restored. The helper returns the activity once
 * the login request and whatever it posted have completed.
 */
package es.rentador.congresoaecc.testing;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.networking.LoginActivity;

import server.EventServer;

/**
 * Base of the tests that run against the stand-in event server (stubs/server) and its data.
 */
public abstract class ServerTest extends AppTest {

    /**
     * Tests read it to check what the app sent and what it stored.
     */
    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        // Built here, not in @BeforeClass: Robolectric installs Conscrypt as the first security provider
        // when a test starts, and the server's SSLContext must use it too, as the app does.
        server = EventServer.start();
    }

    @After
    public void stopServer() {
        // EventServer.start listens on a fixed address, so each test's server must be stopped
        // before the next test starts another.
        server.stop();
    }

    /** Fills LoginActivity's form (remembering the password), taps login and waits for the answer. */
    protected LoginActivity logIn(String email, String password) {
        // Defaults to ticking the remember-password box.
        return logIn(email, password, true);
    }

    protected LoginActivity logIn(String email, String password, boolean remember) {
        // The form is filled only after setup(), once the layout's views exist. performClick then
        // runs the login button's listener at once, on this thread.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_recordar_password)).setChecked(remember);
        login.findViewById(R.id.login_button).performClick();
        // Without this wait the request would still be pending, and the returned activity would
        // not yet show its result.
        finishBackgroundWork();
        return login;
    }
}
