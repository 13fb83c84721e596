/*
 * Robolectric tests of the home screen and of the information options reached from MainActivity,
 * run against the test server that ServerTest provides. Each test first edits the server's
 * records, such as an event's times or a field of the App row, then starts MainActivity. It opens
 * a menu option by name and inspects the fragment that appears: list rows, the home image, the URL
 * or inline data given to a WebView, or the social-network pager. loadedUrl is the shared check
 * that a fragment is a WebViewFragment, and it returns what that fragment's WebView last loaded.
 */
package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import agenda.ui.FichaFragment;
import agenda.ui.InicioFragment;
import agenda.ui.WebViewFragment;
import es.rentador.congresoaecc.testing.ServerTest;

public class HomeAndInformationTest extends ServerTest {

    @Test
    public void homeShowsTheHomeImageAndTheSessionsOnNow() {
        // Event times are zone-less strings, so they are written in GMT from the current time plus
        // Config.GMT_OFFSET. The edited session must still count as on now once the app reads
        // these strings back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = new Date().getTime() + Config.GMT_OFFSET;
        for (Map<String, Object> e : server.list("Evento")) {
            // Only event 22 is moved, to start 10 minutes ago and end 80 minutes from now. The
            // one-row assertion below expects it to be the only session running.
            if (e.get("IdEvent").toString().equals("22")) {
                e.put("FechaInicio", format.format(new Date(now - 10 * 60000)));
                e.put("FechaFin", format.format(new Date(now + 80 * 60000)));
            }
        }
        // The edits come before startMain, so the data the app loads already holds the new times.
        MainActivity activity = startMain();
        Fragment home = open(activity, "Inicio");
        assertTrue(home instanceof InicioFragment);
        assertEquals(activity.getString(R.string.opcion_inicio), activity.getSupportActionBar().getTitle());
        ListView onNow = home.getView().findViewById(R.id.lvConferencias);
        List<String> rows = ConferencesTest.rows(onNow);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Workshop: talking with patients\nSala 2"));
        ImageView image = home.getView().findViewById(R.id.imgInicio);
        // The image arrives in the background. waitFor polls until the drawable is a bitmap that
        // was not created from Config.ID_ICONO_NO_IMAGE.
        ConferencesTest.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && Shadows.shadowOf(image.getDrawable()).getCreatedFromResId() != Config.ID_ICONO_NO_IMAGE);
        assertTrue(server.received.stream().anyMatch(r -> r.path.endsWith("/imagenes/inicio.png")));
    }

    @Test
    public void informationPartnersConfiguredUrlsAndSocialNetworks() {
        // Set before the activity is built, so the Ponentes option loads this URL.
        server.list("App").get(0).put("URLPonentes", "https://services.example/paginas/ponentes.html");
        // An ActivityController is kept instead of calling startMain, so the same activity can be
        // recreated later. finishBackgroundWork lets its start-up work complete before any option
        // is opened.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishBackgroundWork();
        MainActivity activity = main.get();
        Fragment info = open(activity, "Informacion");
        assertTrue(info instanceof FichaFragment);
        assertEquals(activity.getString(R.string.opcion_informacion), activity.getSupportActionBar().getTitle());
        // only its group's strings: the data's 'acreditacion' and 'comollegar' ones stay out
        String shown = texts(info.getView());
        assertEquals("Wednesday 8 June\n09:30 - 18:30\nThursday 9 June\n09:30 - 18:30\nFriday 10 June\n"
                + "09:30 - 18:30 (exhibition only)\n", shown);
        // The content container must begin at or below the toolbar's bottom edge, not under it.
        assertTrue(activity.findViewById(R.id.container).getTop() >= activity.findViewById(R.id.toolbar).getBottom());

        assertEquals("https://services.example/paginas/patrocinadores.html", loadedUrl(open(activity, "Nuestros_Partners")));
        assertEquals("https://services.example/paginas/ponentes.html", loadedUrl(open(activity, "Ponentes")));

        // For each of the three pages, the title is checked first. The page is then selected
        // without animation, and the main looper is idled so the page's fragment exists.
        // instantiateItem returns that fragment, and its WebView URL must name the network,
        // compared in upper case.
        ViewPager pager = open(activity, "Redes").getView().findViewById(R.id.pagerRedes);
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = {"TWITTER", "LINKEDIN", "INSTAGRAM"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
            pager.setCurrentItem(i, false);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            String url = loadedUrl((Fragment) pager.getAdapter().instantiateItem(pager, i));
            assertTrue(url, url.toUpperCase().contains(titles[i]));
        }

        // rebuilt by the system (rotation), the pages show their networks again; back takes them away with their screen
        main.recreate();
        ShadowLooper.idleMainLooper();
        pager = main.get().getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.pagerRedes);
        assertTrue(loadedUrl((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).contains("instagram"));
        // Popping the back stack must leave no fragment carrying the pager's id.
        main.get().getSupportFragmentManager().popBackStackImmediate();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) assertNotEquals(R.id.pagerRedes, f.getId());
    }

    @Test
    public void anOptionWithInlineHtmlShowsItAsWritten() {
        // The % and # are characters that percent-decoding or a URL fragment would alter. The
        // round trip therefore checks that the HTML reaches the WebView unchanged.
        String html = "<p>Aforo al 100% en la sala #2</p>";
        // URLPonentes holds HTML here instead of a URL, and the option must load it as data.
        server.list("App").get(0).put("URLPonentes", html);
        Fragment page = open(startMain(), "Ponentes");
        // getLastLoadData holds the data string and the encoding that loadData received.
        ShadowWebView.LoadData data = Shadows.shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadData();
        // as the WebView reads it: base64, or else percent-escapes, up to a "#"
        String shown = data.encoding.equals("base64") ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
        assertEquals(html, shown);
    }

    private static String loadedUrl(Fragment fragment) {
        // The assertion message is the fragment's description, so a failure names what was shown
        // instead.
        assertTrue(String.valueOf(fragment), fragment instanceof WebViewFragment);
        return Shadows.shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
