/*
 * Base activity: onCreate requests the indeterminate progress window feature, sets isTablet from
 * the tipo_dispositivo string and locks phones to portrait. Each onStart logs a Firebase
 * SELECT_CONTENT event named after the running subclass.
 */
package agenda.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.ElementoDibujo;
import es.rentador.congresoaecc.model.Modulo;

import java.util.List;

/**
 * Base main Activity of App.
 */
public class BaseActivity extends AppCompatActivity  {

    public List<Modulo> modules;
    public List<ElementoDibujo> drawElements;
    public boolean isTablet=false;
    public int selectedItem=-1;
    private ActionBar actionBar;
    public ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before any content view is set, hence its place
        // right after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Tablet layout if tipo_dispositivo says so
        if (getString(R.string.tipo_dispositivo).equals("tablet"))  {
            isTablet=true;
        }else{
            // Phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        actionBar=getSupportActionBar();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // FireBase analytics event
        FirebaseAnalytics fa=FirebaseAnalytics.getInstance(this);
        Bundle b=new Bundle();
        // getClass() gives the concrete subclass, so each screen extending this logs its own
        // simple name.
        b.putString(FirebaseAnalytics.Param.ITEM_NAME,this.getClass().getSimpleName());
        fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,b);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
