/*
 * Lists networking participants sorted by name and lets the user mark favourites or open a
 * conversation. load rebuilds the query from three parts: baseQuery, the fixed filter given to
 * newInstance, and the sector clause that search stores. search only updates that state and calls
 * load, so later reloads keep the sector. Each load replaces the list and the adapter, while a
 * favourite checkbox writes straight to the database and to its row object, so marking a favourite
 * needs no reload.
 */
package app.networking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.networking.ParticipanteExtendido;
import es.rentador.congresoaecc.model.networking.ParticipanteFavorito;
import es.rentador.congresoaecc.model.networking.Valores;
import es.rentador.congresoaecc.networking.LoginActivity;

import java.util.List;

import agenda.ui.NetworkUtils;
import data.DatabaseHelper;
import images.ImageLoader;
import networking.ConversationFragment;

/**
 * Listado de participantes del networking. Como opción de menú muestra todos (y el desplegable de
 * sectores con TIENE_FILTRO_PARTICIPANTES); desde Novedades, los que cumplen el filtro recibido.
 */
public class ParticipantesFragment extends Fragment {

    private ListView listView;
    private List<ParticipanteExtendido> participantes;
    private ImageLoader imageLoader;
    private DatabaseHelper database;
    private String filter = "";         // Filtro SQL fijo (Novedades)
    private String searchFilter = "";   // Filtro del sector del desplegable, con su valor en searchArgs
    private String[] searchArgs = {};

    /**
     * EsFavorito is a count rather than a flag. DatabaseHelper turns any nonzero integer into
     * true, so one or more favourite rows mark the participant.
     */
    private String baseQuery = " select participante.*, (select count(*) from participantefavorito " +
            "where participantefavorito.idparticipante=participante.idparticipante) as EsFavorito from participante ";

    public static ParticipantesFragment newInstance(String filter) {
        ParticipantesFragment F = new ParticipantesFragment();
        // The filter is stored on the field before the fragment is attached. An empty filter is
        // what marks the menu-option instance.
        F.filter = filter;
        return F;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Config.ID_PERFIL_NETWORKING == 0) { // no tiene sesión establecida
            Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
            // Same session check as the conversations list: remove this fragment, open the login
            // screen and skip the rest.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // Sólo la opción de menú (sin filtro) cambia la barra de acciones.
        if (filter.equals(""))
            setHasOptionsMenu(true);

        NetworkUtils.addEmptyView(listView);

        // Al clicar un participante se abre la conversación con él
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).lockDrawer();
                // The position indexes participantes, the list the current adapter was built from.
                ConversationFragment CF = ConversationFragment.newInstance(participantes.get(position).IdParticipante);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, CF, "conversacion")
                        .addToBackStack("conversacion")
                        .commit();
            }
        });

        load();
    }

    /**
     * sectorPosition 0 son todos los sectores; si no, el valor de esa posición en
     * Valores.LISTA_VALORES_SECTOR_ESP, que los servicios dan en el campo Grupos del participante.
     * text, onlyFavourites y areas no filtran: MainActivity, su única llamada, pasa "", false, "".
     */
    public void search(int sectorPosition, String text, boolean onlyFavourites, String areas) {
        // The sector value is bound as an argument rather than written into the SQL, and the % on
        // both sides match it anywhere inside Grupos.
        searchFilter = sectorPosition > 0 ? " and grupos like ?" : "";
        // Position 0 clears both the clause and its arguments, going back to all sectors.
        searchArgs = sectorPosition > 0 ? new String[]{"%" + Valores.LISTA_VALORES_SECTOR_ESP.get(sectorPosition) + "%"} : new String[0];
        load();
    }

    private void load() {
        // 'where 1=1' lets every optional part begin with 'and', and the fixed filter is wrapped
        // in parentheses so an 'or' inside it stays grouped. For example, with no fixed filter and
        // sector position 2, the SQL ends "where 1=1  and grupos like ? order by nombre collate
        // localized", with one argument made of "%", that sector's value and "%". 'collate
        // localized' sorts names by the device locale.
        participantes = database.rawQueryList(baseQuery + " where 1=1 " + (filter.equals("") ? "" : " and (" + filter + ")")
                + searchFilter + " order by nombre collate localized ", ParticipanteExtendido.class, searchArgs);
        listView.setAdapter(new ParticipanteAdapter(getActivity(), R.layout.row_participante, participantes));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        ActionBar AB = ((MainActivity) getActivity()).getSupportActionBar();
        AB.setTitle(getString(R.string.opcion_participantes));
        // Con filtro de participantes se muestra el desplegable de sectores de MainActivity
        AB.setNavigationMode(Config.TIENE_FILTRO_PARTICIPANTES ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD);
        // With the sector list in the bar the title is hidden, so only one of the two is shown.
        AB.setDisplayShowTitleEnabled(!Config.TIENE_FILTRO_PARTICIPANTES);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_listado_participantes, null);
        listView = (ListView) V.findViewById(R.id.lvParticipantes);
        imageLoader = new ImageLoader(getActivity());
        database = new DatabaseHelper(getActivity());
        return V;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the condition in onActivityCreated: only the menu-option instance unlocks the
        // drawer when it is destroyed.
        if (filter.equals(""))
            ((MainActivity) getActivity()).unlockDrawer();
    }

    class ParticipanteAdapter extends ArrayAdapter<ParticipanteExtendido> {

        /**
         * This is the same list as participantes in the fragment, so positions in getView and in
         * the click handler agree.
         */
        private List<ParticipanteExtendido> participantes;

        public ParticipanteAdapter(Context context, int resource, List<ParticipanteExtendido> objects) {
            super(context, resource, objects);
            this.participantes = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full, including the photo and the checkbox state, so
            // nothing carries over from another participant.
            View V = convertView;
            if (V == null)
                V = getActivity().getLayoutInflater().inflate(R.layout.row_participante, parent, false);
            final ParticipanteExtendido P = participantes.get(position);

            ((TextView) V.findViewById(R.id.lblParticipanteNombre)).setText(P.Nombre);
            ((TextView) V.findViewById(R.id.lblParticipanteEmpresa)).setText(P.Empresa);
            ((TextView) V.findViewById(R.id.lblParticipanteCargo)).setText(P.Cargo);

            ImageView photo = (ImageView) V.findViewById(R.id.imgParticipanteFoto);
            if (P.TieneFoto)
                imageLoader.displayImage(Config.WS_NETW_PERFIL_FOTO + "&id=" + P.IdPerfil + "&lado=" + Config.SIZE_IMAGENES, photo);
            else
                photo.setImageResource(R.drawable.ic_foto);

            // La casilla guarda o borra el favorito
            final CheckBox favourite = (CheckBox) V.findViewById(R.id.chkParticipanteFavorito);
            // The state is set before the listener, so binding a row triggers no save. A click
            // listener runs only on a user tap, and replacing it on each bind ties it to this
            // row's P.
            favourite.setChecked(P.EsFavorito);
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating P keeps the in-memory row in step, so scrolling back and rebinding
                    // shows the new state without a reload.
                    P.EsFavorito = favourite.isChecked();
                    if (P.EsFavorito) {
                        ParticipanteFavorito F = new ParticipanteFavorito();
                        F.IdParticipante = P.IdParticipante;
                        database.save(F);
                    } else {
                        // Removes every ParticipanteFavorito row with this IdParticipante, so
                        // EsFavorito counts 0 on the next load.
                        database.getDatabase().delete("ParticipanteFavorito", "IdParticipante=?",
                                new String[]{Integer.toString(P.IdParticipante)});
                    }
                }
            });
            return V;
        }
    }
}
