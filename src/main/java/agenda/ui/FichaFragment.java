/*
 * Builds a page of title and description pairs from AppString rows in the local database, filtered
 * by the device language and an SQL condition. The "filtro" and "titulo" arguments supply that
 * condition and the action-bar title. Without them, rows of group 'ficha' and the opcion_ficha
 * string are used. The page is rebuilt from the database on every onStart. Links in descriptions
 * come from HTML anchors or are detected in plain text.
 */
package agenda.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.AppString;
import data.DatabaseHelper;

import java.util.List;

public class FichaFragment extends Fragment{

    private DatabaseHelper database;
    private LinearLayout eventContainer;

    String titulo;

    /**
     * This text is appended right after the language condition, so a replacement must start with
     * "and". The default keeps rows whose grupo, lower-cased, is 'ficha', such as "Ficha" or
     * "FICHA".
     */
    String filtro = "and lower(grupo)='ficha' ";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items that other screens added. The action bar then shows a plain title
        // using titulo.
        menu.clear();

        // Actualizamos la barra con los menus
        // Sin lista desplegable
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(titulo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ficha, null);

        eventContainer = (LinearLayout)rootView.findViewById(R.id.llFichaEvento);

        // This is the default title; a "titulo" argument replaces it, and a "filtro" argument
        // replaces the whole default filter.
        titulo = getString(R.string.opcion_ficha);

        Bundle arguments = getArguments();

        // Montamos los argumentos
        if (arguments != null) {
            if (arguments.containsKey("filtro")) {
                filtro = arguments.getString("filtro");
            }

            // Mostramos el título recibido
            if (arguments.containsKey("titulo")) {
                titulo = arguments.getString("titulo");
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With culture "es" and the default filter, the where clause reads " where idioma='es' and
        // lower(grupo)='ficha' ", ordered by orden.
        String culture = NetworkUtils.getLanguage(getActivity());

        database = new DatabaseHelper(getActivity());

        database.getDatabase();

        // onStart runs every time the fragment comes back into view, so old entries are removed
        // before the fresh rows are added.
        eventContainer.removeAllViews();

        List<AppString> appStrings = database.query(AppString.class, " where idioma='" + culture + "' " + filtro, " order by orden ");

        // One params object is reused. Its margins change before each view, and each view gets a
        // copy, so later changes leave views already added alone.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (AppString appString : appStrings) {

            TextView textTitulo = new TextView(getActivity());
            textTitulo.setText(Html.fromHtml(appString.Texto));

            // Each title gets a top margin of 10dp, converted to pixels.
            params.setMargins(0, NetworkUtils.dpToPx(getActivity(), 10), 0, 0);
            textTitulo.setLayoutParams(new LinearLayout.LayoutParams(params));

            textTitulo.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);

            // Ponemos el color principal
            textTitulo.setTextColor(getResources().getColor(R.color.Principal));

            eventContainer.addView(textTitulo);

            TextView textDescripcion = new TextView(getActivity());
            textDescripcion.setText(Html.fromHtml(appString.Descripcion));

            // Each description gets 5dp above and below.
            params.setMargins(0, NetworkUtils.dpToPx(getActivity(), 5), 0, NetworkUtils.dpToPx(getActivity(), 5));
            textDescripcion.setLayoutParams(new LinearLayout.LayoutParams(params));

            textDescripcion.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);

            textDescripcion.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            textDescripcion.setTextColor(Color.BLACK);

            // Si tiene links los abrimos nosotros si no, buscamos webs, emails, teléfonos o direcciones
            if (appString.Descripcion.contains("<a href")) {
                textDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                Linkify.addLinks(textDescripcion, Linkify.ALL);
            }

            eventContainer.addView(textDescripcion);
        }
    }
}
