/*
 * Drives the accreditation screen through MainActivity on the ServerTest setup. One test stores a
 * name, a code and a QR link in the shared preferences first, then checks that the screen shows
 * them and loads the QR bitmap. The other turns networking off, opens the screen with nothing
 * stored, and walks the linking dialog from a rejected locator to an accepted one whose data end
 * up in the preferences, in Config and on the screen.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import agenda.ui.AccreditationFragment;
import es.rentador.congresoaecc.testing.ServerTest;

public class AccreditationTest extends ServerTest {

    @Test
    public void showsTheStoredNameCodeAndQr() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Written before startMain, so the screen finds them when it is built.
        app.getSharedPreferences(Config.PACKAGE, 0).edit().putString("RentadorCode", "LOC1234")
                .putString("NombreContacto", "Ana García")
                .putString("QR", "https://services.example/ivent/DameQR/KEY/?codigo=LOC1234").commit();
        MainActivity activity = startMain();
        Fragment fragment = open(activity, "Acreditacion");
        assertTrue(fragment instanceof AccreditationFragment);
        // The action bar title is the menu option's own text.
        assertEquals(activity.getString(R.string.opcion_acreditacion), activity.getSupportActionBar().getTitle());
        assertEquals("Ana García", ((TextView) fragment.getView().findViewById(R.id.lblAcreditacionNombre)).getText().toString());
        assertEquals("LOC1234", ((TextView) fragment.getView().findViewById(R.id.lblAcreditacionLocalizador)).getText().toString());
        ImageView qr = fragment.getView().findViewById(R.id.imgAcreditacionQR);
        // Waits until the image is a bitmap wider than 48 pixels, which means the downloaded QR
        // has replaced whatever was shown first.
        ConferencesTest.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 48);
    }

    @Test
    public void withoutNetworkingTheDialogValidatesTheLocatorAndAcceptStoresIt() {
        Config.TIENE_NETWORKING = false;
        MainActivity activity = startMain();
        open(activity, "Acreditacion");
        // With nothing stored, opening the screen leaves the linking dialog as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtDialogoAsociaAcreditacionEmail)).setText("ana.garcia@example.com");
        ((EditText) dialog.findViewById(R.id.txtDialogoAsociaAcreditacionLocalizador)).setText("loc0000");
        dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAsociar).performClick();
        finishBackgroundWork();
        // loc0000 is not accepted, so after the background check Aceptar stays disabled.
        assertFalse(dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAceptar).isEnabled());

        ((EditText) dialog.findViewById(R.id.txtDialogoAsociaAcreditacionLocalizador)).setText("loc1234");
        // Lower-case loc1234 is accepted, and it is stored below in upper case as LOC1234.
        dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAsociar).performClick();
        finishBackgroundWork();
        assertTrue(dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAceptar).isEnabled());
        dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAceptar).performClick();

        SharedPreferences prefs = activity.getSharedPreferences(Config.PACKAGE, 0);
        assertEquals("LOC1234", prefs.getString("RentadorCode", ""));
        assertEquals("ana.garcia@example.com", prefs.getString("Email", ""));
        // Neither 501 nor the name Ana García was typed into the dialog, so both come from the
        // locator lookup.
        assertEquals(501, prefs.getInt("IdContacto", 0));
        // Config.rentadorCode is updated in memory as well as in the preferences.
        assertEquals("LOC1234", Config.rentadorCode);
        // The screen under the dialog shows the new code and name without being opened again.
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("LOC1234", ((TextView) screen.findViewById(R.id.lblAcreditacionLocalizador)).getText().toString());
        assertEquals("Ana García", ((TextView) screen.findViewById(R.id.lblAcreditacionNombre)).getText().toString());
    }
}
