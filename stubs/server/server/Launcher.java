package server;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.testing.AppTest;
import es.rentador.congresoaecc.testing.AppTestRunner;

/**
 * The start (`mvn test -Dtest=Launcher`): does the host's part. Robolectric creates the application and
 * the launcher activity the manifest names, against the stand-in event server and its data; once the
 * startup data load is done it writes target/screenshot-drawer.png (the drawer open, as at the first
 * start) and target/screenshot-main.png (the drawer closed).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-w411dp-h891dp-xxhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        EventServer server = EventServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.finishBackgroundWork();
            Thread.sleep(1500); // images
            ShadowLooper.idleMainLooper();
            screenshot(activity, "target/screenshot-drawer.png");
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            screenshot(activity, "target/screenshot-main.png");
        } finally {
            server.stop();
        }
    }

    private static void screenshot(MainActivity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(path));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + path);
    }
}
