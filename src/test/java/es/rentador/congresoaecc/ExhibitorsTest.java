/*
 * Exercises exhibitors, sectors, activities, news, products and the floor plan in MainActivity;
 * each test sets Config flags and served rows before startMain. The fixed screen qualifiers make
 * lists lay out real children, so names and brands read getChildAt after idle. They also give the
 * floor plan a known size and density for the pixel checks. notify starts the app as a
 * notification intent would and keeps its controller in notified, so a later recreate rebuilds
 * that same activity. Sector choices all go through spinnerIn and choose on the toolbar's
 * dropdown.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import agenda.ui.AgendaDialog;
import agenda.ui.ExhibitorFragment;
import agenda.ui.ExpositorFragment;
import agenda.ui.FloorPlanView;
import agenda.ui.NetworkUtils;
import agenda.ui.ProductListFragment;
import agenda.ui.WebViewFragment;
import data.DatabaseHelper;
import es.rentador.congresoaecc.networking.LoginActivity;
import es.rentador.congresoaecc.testing.ServerTest;

/**
 * 411 by 891 dp at xxhdpi, three pixels per dp, the factor that stand uses for its scale.
 */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExhibitorsTest extends ServerTest {

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything then due, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The action bar's dropdown lists the sectors stored when MainActivity starts: the app's second start has them. */
    static Spinner spinnerIn(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        // Depth-first; a view that is not a group has no children to search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = spinnerIn(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    static void choose(Spinner spinner, String item) {
        // Selects every position whose item equals the text, so the last match wins. With no match
        // the selection stays as it was, and idle lets the selection listener filter.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        idle();
    }

    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.lvExpositores);
    }

    static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Only laid-out children are read, so callers idle first, and the count is bounded by what
        // fits on the screen.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.lblExpositorRowNombre)).getText().toString());
        return String.join(", ", names);
    }

    /** The list of the ActivitiesFragment that an activity option shows. */
    static ListView activityList(Fragment f) {
        return ((ListFragment) f.getChildFragmentManager().findFragmentById(R.id.flExpositores)).getListView();
    }

    List<Long> stored(String table) {
        // The table name is joined into the SQL, so it must be one of the app's table names.
        return new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .rawQueryScalars(Long.class, "select IdExpositor from " + table + " order by IdExpositor");
    }

    @Test
    public void exhibitorListNarrowsBySectorAndStoresAFavouriteBox() {
        Config.TIENE_FILTRO_SECTOR_EXPOSITORES = true;
        MainActivity a = startMain();
        ListView list = list(open(a, "Expositores"));
        idle();
        // All four exhibitors, in name order, before filtering.
        assertEquals("BioFarma Ibérica, Fundación Investiga, MedTech Soluciones, OncoDiagnóstica", names(list));

        choose(spinnerIn(a.findViewById(R.id.toolbar)), "Research");
        assertEquals("BioFarma Ibérica, Fundación Investiga", names(list));
        // Row 1 of the filtered list is exhibitor 4, and its box stores it as the only favourite.
        list.getChildAt(1).findViewById(R.id.chkExpositorRowFavorito).performClick();
        assertEquals(List.of(4L), stored("ExpositorFavorito"));

        // This entry shows every exhibitor again, and row 1 still shows its favourite box checked.
        choose(spinnerIn(a.findViewById(R.id.toolbar)), a.getString(R.string.texto_productos_y_servicios));
        assertEquals(4, list.getChildCount());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.chkExpositorRowFavorito)).isChecked());
    }

    @Test
    public void sectorTextModeKeepsTheExhibitorsNamingTheChosenSector() {
        // In text mode the filter looks for the chosen name in each exhibitor's Sector text. Only
        // the third exhibitor, whose text includes Research, remains, though the first two matched
        // Research under the filter of the previous test.
        server.list("Expositor").get(2).put("Sector", "Services, Research");
        server.list("Expositor").get(3).put("Sector", "Oncology");
        Config.TIENE_FILTRO_SECTOR_EXPOSITORES = true;
        Config.TIENE_FILTRO_SECTOR_TEXTO = true;
        MainActivity a = startMain();
        ListView list = list(open(a, "Expositores"));
        choose(spinnerIn(a.findViewById(R.id.toolbar)), "Research");
        assertEquals("MedTech Soluciones", names(list));
    }

    @Test
    public void agendaOptionListsTheOfficialExhibitorsActivities() {
        Config.TIENE_ACTIVIDADES = true;
        Config.ACTIVIDADES_OFICIAL = true;
        // Run after the flags and before startMain, as in every test here that turns on activities
        // or news.
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity a = startMain();
        Fragment agenda = open(a, "Agenda");
        idle();
        // Only the two official activities, each shown as title, date and description.
        assertEquals("Official opening\n8 de junio, 9:00\nOpening ceremony of the congress.\n"
                + "Closing ceremony\n10 de junio, 18:00\nAwards and closing.\n", texts(activityList(agenda)));
    }

    @Test
    public void activitiesOptionNarrowsByTheirExhibitorsSector() {
        Config.TIENE_ACTIVIDADES = true;
        Config.TIENE_FILTRO_SECTOR_EXPOSITORES = true;
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity a = startMain();
        Fragment activities = open(a, "Actividades");
        idle();
        // Four activities before a sector is chosen; Services keeps only the one whose exhibitor
        // belongs to it.
        assertEquals(4, activityList(activities).getCount());
        choose(spinnerIn(a.findViewById(R.id.toolbar)), "Services");
        assertEquals("Guided tour\n9 de junio, 12:00\nTour of the clean room.\n", texts(activityList(activities)));
    }

    @Test
    public void newsOptionShowsEachItemsTitleDateTextAndImage() {
        Config.TIENE_NOTICIAS = true;
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity a = startMain();
        ListView list = list(open(a, "Noticias"));
        idle();
        // Each item shows title, date and text; the second item is the older one.
        assertEquals("Nuevo horario de la sala 2\n07/06/2022\nLas sesiones de la tarde empiezan a las 15:30.\n"
                + "Abierta la inscripción\n15/05/2022\nYa puede inscribirse en el congreso desde la web.\n", texts(list));
        ImageView image = list.getChildAt(1).findViewById(R.id.imgActividadLogo);
        // Polls until the second row's bitmap is wider than 48 pixels; the cast fails if the
        // drawable is not a BitmapDrawable.
        ConferencesTest.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 48);
    }

    @Test
    public void exhibitorCardStoresItsBoxesOpensItsLinksAndAsksForAnAppointment() {
        MainActivity a = startMain();
        ListView list = list(open(a, "Expositores"));
        idle();
        View row = list.getChildAt(0);
        // The row view is kept so its boxes can be checked after they are changed on the card.
        list.performItemClick(row, 0, 0);
        idle();
        Fragment card = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(card instanceof ExhibitorFragment);
        String shown = texts(card.getView());
        assertTrue(shown, shown.contains("BioFarma Ibérica") && shown.contains("Stand: A1") && shown.contains("Calle Mayor 10"));

        View v = card.getView();
        // Both card boxes store exhibitor 1, and the kept row shows both boxes checked as well.
        v.findViewById(R.id.chkExpositorFichaFavorito).performClick();
        v.findViewById(R.id.chkExpositorFichaVisitado).performClick();
        assertEquals(List.of(1L), stored("ExpositorFavorito"));
        assertEquals(List.of(1L), stored("ExpositorVisitado"));
        assertTrue(((CheckBox) row.findViewById(R.id.chkExpositorRowFavorito)).isChecked());
        assertTrue(((CheckBox) row.findViewById(R.id.chkExpositorRowVisitado)).isChecked());

        ShadowActivity sa = shadowOf(a);
        // getNextStartedActivity takes each started intent off the queue, so every check sees only
        // the latest tap's intent: an http, mailto or tel URI built from the exhibitor's fields.
        v.findViewById(R.id.lblExpositorWeb).performClick();
        assertEquals("http://www.biofarma.example", sa.getNextStartedActivity().getDataString());
        v.findViewById(R.id.lblExpositorEmail).performClick();
        assertEquals("mailto:info@biofarma.example", sa.getNextStartedActivity().getDataString());
        v.findViewById(R.id.lblExpositorTelefono).performClick();
        assertEquals("tel:91 555 00 01", sa.getNextStartedActivity().getDataString());

        // networking without a login sends to the login screen; logged in, the appointment dialog opens
        v.findViewById(R.id.chkExpositorFichaAgendado).performClick();
        assertEquals(LoginActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        Config.ID_PERFIL_NETWORKING = 301;
        v.findViewById(R.id.chkExpositorFichaAgendado).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgendaDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The app as the last notify started it. */
    ActivityController<MainActivity> notified;

    ExpositorFragment notify(int idExpositor) {
        // Each call builds a new activity and waits for its startup load, then delivers the intent
        // through newIntent, with the extra's key prefixed by Config.PACKAGE.
        notified = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        notified.newIntent(new Intent(notified.get(), MainActivity.class).putExtra(Config.PACKAGE + ".idexpositor", idExpositor));
        idle();
        // The exhibitor screen is found by its fragment tag, and the cast fails if another kind of
        // fragment holds the tag.
        return (ExpositorFragment) notified.get().getSupportFragmentManager().findFragmentByTag("expositor");
    }

    @Test
    public void notificationOpensTheExhibitorAndItsProducts() {
        ExpositorFragment f = notify(1);
        MainActivity a = (MainActivity) f.getActivity();
        assertEquals("BioFarma Ibérica", a.getSupportActionBar().getTitle());
        // Opened from a notification, the drawer indicator stays on, unlike the exhibitor opened
        // from the floor plan below.
        assertTrue(a.drawerToggle.isDrawerIndicatorEnabled());
        ViewPager pager = f.getView().findViewById(R.id.pagerExpositor);
        assertEquals(2, pager.getAdapter().getCount());
        // Card and products pages; the second title is in capitals.
        assertEquals("PRODUCTOS", pager.getAdapter().getPageTitle(1));

        pager.setCurrentItem(1);
        idle();
        ListView lv = null;
        // The products page is a child fragment of the exhibitor fragment, found by type after
        // paging to it.
        for (Fragment page : f.getChildFragmentManager().getFragments())
            if (page instanceof ProductListFragment) lv = ((ProductListFragment) page).getListView();
        String shown = texts(lv);
        // Only this exhibitor's products are listed.
        assertTrue(shown, shown.contains("BioTrial") && shown.contains("Immunex") && !shown.contains("GenScan"));
        View description = lv.getChildAt(0).findViewById(R.id.lblProductoDescripcion);
        // A product's description stays hidden until its row is tapped.
        assertEquals(View.GONE, description.getVisibility());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, description.getVisibility());
    }

    @Test
    public void exhibitorTabsFollowItsProductsAndActivities() {
        Config.TIENE_ACTIVIDADES = true;
        Config.TIENE_ACTIVIDADES_EXPOSITOR = true;
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        // Exhibitor 4 has only its card page; exhibitor 1 also has products and activities, making
        // three pages.
        ViewPager pager = notify(4).getView().findViewById(R.id.pagerExpositor);
        assertEquals(1, pager.getAdapter().getCount());
        pager = notify(1).getView().findViewById(R.id.pagerExpositor);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("ACTIVIDADES", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        idle();
        assertTrue(texts(pager).contains("Immunex demo"));
    }

    @Test
    public void exhibitorTabsComeBackWhenTheSystemRebuildsTheScreen() {
        Config.TIENE_ACTIVIDADES = true;
        Config.TIENE_ACTIVIDADES_EXPOSITOR = true;
        Config.cargaEntidades(org.robolectric.RuntimeEnvironment.getApplication());
        ViewPager pager = notify(1).getView().findViewById(R.id.pagerExpositor);
        pager.setCurrentItem(1);
        idle();
        // the card, products and activities pages are all made when the system rebuilds the screen
        notified.recreate();
        idle();
        // The title is restored too.
        assertEquals("BioFarma Ibérica", notified.get().getSupportActionBar().getTitle());
        String shown = texts(notified.get().getSupportFragmentManager().findFragmentByTag("expositor").getView());
        assertTrue(shown, shown.contains("BioFarma Ibérica") && shown.contains("BioTrial") && shown.contains("Immunex demo"));
    }

    Bitmap draw(View v) {
        // Renders at the view's laid-out size, so the view must have a non-zero size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A point of a stand of Modulo.json (A1 A2 A3 / B1 B2: 80 x 60 at 40 + 100 * column, 40 + 120 * row) on the screen. */
    float[] stand(int column, int row, float dx, float dy, float zoom) {
        // Worked example: stand(1, 0, 40, 30, z), the centre of A2, gives x = (40 + 100 + 40) * 3
        // * z = 540z and y = (40 + 0 + 30) * 3 * z = 210z.
        return new float[]{(40 + 100 * column + dx) * 3 * zoom, (40 + 120 * row + dy) * 3 * zoom};
    }

    void tap(View v, float[] p) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap; drawing and idling afterwards
        // let the view redraw and run any work its handlers posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        draw(v);
        idle();
    }

    int pixel(Bitmap b, float[] p) {
        // Coordinates are truncated to whole pixels.
        return b.getPixel((int) p[0], (int) p[1]);
    }

    /**
     * Native graphics mode, so drawing produces real pixels to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floorPlanDrawsStandsOpensTheirExhibitorsAndHighlightsASector() {
        // The copy keeps every field but id and name, its stand included, so that stand gets a
        // second exhibitor.
        Map<String, Object> second = new HashMap<String, Object>(server.list("Expositor").get(3));
        second.put("IdExpositor", 5);
        second.put("NombreComercial", "Oncovida");
        server.list("Expositor").add(second);
        Config.TIENE_FILTRO_SECTOR_EXPOSITORES = true;
        MainActivity a = startMain();
        DatabaseHelper db = new DatabaseHelper(a);
        // Exhibitor 1 is marked favourite and exhibitor 3 visited directly in the database; the
        // checks below find them at A1 and B1.
        db.getDatabase().execSQL("insert into ExpositorFavorito (IdExpositor) values (?)", new Object[]{1});
        db.getDatabase().execSQL("insert into ExpositorVisitado (IdExpositor) values (?)", new Object[]{3});
        Fragment plan = open(a, "Plano");
        idle();
        View view = ((ViewGroup) plan.getView().findViewById(R.id.llPlano)).getChildAt(0);
        assertTrue(view instanceof FloorPlanView);
        // The expected scale is the screen width over 1280.
        float zoom = NetworkUtils.getScreenWidth(a) / 1280f;

        Bitmap b = draw(view);
        // The centre of A2 shows the plain stand colour.
        assertEquals(Color.GRAY, pixel(b, stand(1, 0, 40, 30, zoom)));
        // the favourite (A1) and visited (B1) stands carry their icon in their corner; A2 has none
        assertNotEquals(Color.GRAY, pixel(b, stand(0, 0, 8, 8, zoom)));
        assertNotEquals(Color.GRAY, pixel(b, stand(0, 1, 8, 8, zoom)));
        assertEquals(Color.GRAY, pixel(b, stand(1, 0, 8, 8, zoom)));

        Button button = plan.getView().findViewById(R.id.btnPlanoExpo);
        // Tapping A1's centre shows a button named after its exhibitor. Pressing it opens that
        // exhibitor with the drawer indicator off, and going back turns the indicator on again.
        tap(view, stand(0, 0, 40, 30, zoom));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("BioFarma Ibérica", button.getText().toString());
        button.performClick();
        idle();
        Fragment opened = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(opened instanceof ExpositorFragment);
        assertEquals("BioFarma Ibérica", a.getSupportActionBar().getTitle());
        assertTrue(!a.drawerToggle.isDrawerIndicatorEnabled());
        a.onBackPressed();
        idle();
        assertTrue(a.drawerToggle.isDrawerIndicatorEnabled());

        // Tapping B2 shows a chooser with three entries in place of the button.
        tap(view, stand(1, 1, 40, 30, zoom));
        Spinner chooser = plan.getView().findViewById(R.id.spnPlanoExpositores);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(3, chooser.getCount());

        // Choosing Services fills B1 green and leaves A2 gray.
        choose(spinnerIn(a.findViewById(R.id.toolbar)), "Services");
        b = draw(view);
        assertEquals(Color.GREEN, pixel(b, stand(0, 1, 40, 30, zoom)));
        assertEquals(Color.GRAY, pixel(b, stand(1, 0, 40, 30, zoom)));
    }

    /** The brands that the products screen shows. */
    static String brands(Fragment productos) {
        // Reads the product list of the child fragment in flProductos; only laid-out rows count.
        ListView lv = ((ProductListFragment) productos.getChildFragmentManager().findFragmentById(R.id.flProductos)).getListView();
        List<String> brands = new ArrayList<String>();
        for (int i = 0; i < lv.getChildCount(); i++)
            brands.add(((TextView) lv.getChildAt(i).findViewById(R.id.lblProductoMarca)).getText().toString());
        return String.join(", ", brands);
    }

    @Test
    public void productsListEveryProductAndNarrowBySector() {
        Config.TIENE_PRODUCTOS = true;
        MainActivity a = startMain();
        Fragment f = open(a, a.getString(R.string.opcion_productos));
        idle();
        assertTrue(f instanceof ProductosFragment);
        // Every product's brand, in name order.
        assertEquals("BioTrial, CleanRoom, GenScan, Immunex", brands(f));
        // Oncology's code is 01: products 0101 and 0102
        choose(spinnerIn(a.findViewById(R.id.toolbar)), "Oncology");
        assertEquals("GenScan, Immunex", brands(f));
    }

    @Test
    public void imageFloorPlanLoadsThePlanImageInAWebView() {
        Config.PLANO_IMAGEN = true;
        Config.URL_PLANO_IMAGEN = "https://services.example/imagenes/plano.png";
        // an option with a url opens as a web page (MainActivity.SectionFragment.create)
        Fragment plan = open(startMain(), "Plano");
        assertTrue(plan instanceof WebViewFragment);
        assertEquals(Config.URL_PLANO_IMAGEN, shadowOf((WebView) plan.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
