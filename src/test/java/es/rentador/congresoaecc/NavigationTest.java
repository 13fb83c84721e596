package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import agenda.ui.AccreditationFragment;
import agenda.ui.FichaFragment;
import agenda.ui.SocialNetworksFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.testing.AppTest;

public class NavigationTest extends AppTest {

    @Test
    public void informationShowsTheStringsOfItsGroupUnderTheActionBar() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        new DatabaseHelper(app).getDatabase().execSQL(
                "insert into AppString (Idioma, Grupo, Orden, Texto, Descripcion) values (?, 'Horario', 1, "
                        + "'Horario de apertura', 'De 9:00 a 18:00'), (?, 'comite', 2, 'Comité', 'Otro grupo')",
                new Object[]{agenda.ui.NetworkUtils.getLanguage(app), agenda.ui.NetworkUtils.getLanguage(app)});
        MainActivity activity = startMain();
        Fragment fragment = open(activity, "Informacion");

        assertTrue(fragment instanceof FichaFragment);
        assertEquals(Config.opcionesMenu.get(position("Informacion")).title, activity.getSupportActionBar().getTitle());
        String shown = texts(fragment.getView());
        assertTrue(shown, shown.contains("Horario de apertura") && shown.contains("De 9:00 a 18:00"));
        assertTrue(!shown.contains("Otro grupo"));
        View toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.findViewById(R.id.container).getTop() >= toolbar.getBottom());
    }

    @Test
    public void socialNetworksShowsItsTabs() {
        Fragment fragment = open(startMain(), "Redes");
        assertTrue(fragment instanceof SocialNetworksFragment);
        androidx.viewpager.widget.ViewPager pager = fragment.getView().findViewById(R.id.pagerRedes);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void accreditationShowsTheStoredNameAndCode() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(Config.PACKAGE, 0).edit()
                .putString("RentadorCode", "LOC123").putString("NombreContacto", "Ana Pérez").commit();
        MainActivity activity = startMain();
        Fragment fragment = open(activity, "Acreditacion");
        assertTrue(fragment instanceof AccreditationFragment);
        assertEquals(activity.getString(R.string.opcion_acreditacion), activity.getSupportActionBar().getTitle());
        assertEquals("Ana Pérez", ((TextView) fragment.getView().findViewById(R.id.lblAcreditacionNombre)).getText().toString());
        assertEquals("LOC123", ((TextView) fragment.getView().findViewById(R.id.lblAcreditacionLocalizador)).getText().toString());
    }
}
