/*
 * Checks LoginActivity's email validation before any request: an empty address, and one without
 * '@', each set the matching error on the email field. The form stays visible and the password
 * field carries no error.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import es.rentador.congresoaecc.networking.LoginActivity;
import es.rentador.congresoaecc.testing.AppTest;

public class LoginFormTest extends AppTest {

    @Test
    public void refusesAnEmptyEmailAndOneWithoutAtBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.login_email);
        EditText password = activity.findViewById(R.id.login_password);
        password.setText("secreto1");

        // The password is already filled in, so the only error can come from the empty email.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());

        email.setText("usuario.example");
        activity.findViewById(R.id.login_button).performClick();
        // The looper is idled so anything the click posted has run before the form's visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());
        // no request started: the form is still shown
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertNull(password.getError());
    }
}
