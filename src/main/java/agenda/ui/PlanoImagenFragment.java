/*
 * Shows one remotely loaded image full-size and resets the action bar for it. onCreateView hands
 * the URL to ImageLoader, which fills the ImageView, and registers for an options menu so that
 * onCreateOptionsMenu runs.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import images.ImageLoader;

/**
 * The floor plan as one full-size image, from Config.URL_PLANO_IMAGEN.
 */
public class PlanoImagenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        new ImageLoader(getActivity()).displayImage(Config.URL_PLANO_IMAGEN, (ImageView) rootView.findViewById(R.id.imageView));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items other screens left, then puts the bar in standard mode so that a list
        // navigation set elsewhere gives way to this screen's title.
        menu.clear();
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.opcion_plano));
    }
}
