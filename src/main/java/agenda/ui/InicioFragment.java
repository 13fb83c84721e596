/*
 * Builds the home screen from the views that onCreateView finds. The first AppImage is shown
 * through ImageLoader. When Config.TIENE_CONFERENCIAS_EN_CURSO is set, a child
 * ConferenceListFragment for the current time fills the conferences container. Each part is hidden
 * when its flag is off or its data is missing.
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
import es.rentador.congresoaecc.model.AppImage;

import data.DatabaseHelper;
import images.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * Home screen: the home image and the sessions on now.
 */
public class InicioFragment extends Fragment {

	private ImageView imageView;
	private View conferencesContainer;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// The first AppImage is the home image; without one the image is hidden.
		List<AppImage> images = new DatabaseHelper(getActivity()).query(AppImage.class, "", "");
		// The size is checked before get(0), so an empty AppImage table hides the image instead of
		// throwing.
		if (Config.TIENE_IMAGEN_INICIO && images.size() > 0 && !images.get(0).Imagen.equals("")) {
			new ImageLoader(getActivity()).displayImage(images.get(0).Imagen, imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}

		if (Config.TIENE_CONFERENCIAS_EN_CURSO) {
			// Built for the instant NetworkUtils.getCurrentTime returns. The remaining arguments
			// are passed as they stand.
			ConferenceListFragment onNow = ConferenceListFragment.forDateWithFilter(
					new Date(NetworkUtils.getCurrentTime()), "", true, "", true);
			// replace swaps out whatever the container holds, so running this again does not stack
			// two lists.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.inicioConferenciasContainer, onNow).commit();
		} else {
			conferencesContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other screens before the action bar is set to the home title.
		menu.clear();
		((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_inicio));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_inicio, container, false);
		imageView = (ImageView) rootView.findViewById(R.id.imgInicio);
		conferencesContainer = rootView.findViewById(R.id.inicioConferenciasContainer);
		return rootView;
	}
}
