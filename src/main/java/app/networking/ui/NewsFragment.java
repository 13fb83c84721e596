/*
 * Shows a news screen with two optional sections: exhibitors matching the user's sector and
 * participants sharing any of the user's interest areas. Each section is hosted in a child
 * fragment. Everything happens in onActivityCreated, which relies on onCreateView having already
 * cached the two section containers. Without a networking profile id it shows a message, removes
 * itself and opens the login screen instead. For each section a local query decides whether to
 * show the container, and only then is the child fragment added.
 */
package app.networking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.NovedadesExpositoresFragment;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.networking.Participante;
import es.rentador.congresoaecc.model.networking.Perfil;
import es.rentador.congresoaecc.networking.LoginActivity;

import java.util.List;

import agenda.ui.BaseActivity;
import data.DatabaseHelper;

public class NewsFragment extends Fragment {

    private View rootView;
    private LinearLayout expositoresLayout;
    private LinearLayout participantesLayout;
    /**
     * Used as the action bar title in onCreateOptionsMenu; nothing in this class assigns it, so
     * the title stays blank.
     */
    private String title = "";

    private DatabaseHelper database;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // informamos a que tiene opciones
        setHasOptionsMenu(true);

        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new DatabaseHelper(getActivity());

        if (Config.ID_PERFIL_NETWORKING == 0) { // no tiene sesión establecida
            Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
            // Removing the fragment and returning skips the profile queries below, which read a
            // stored profile row.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // Obtenemos el analytics Firebase.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Novedades");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Novedades");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        // Only the first perfil row is read; both the sector and the interest list come from it.
        List<Perfil> listaPerfil = database.rawQueryList("select * from perfil LIMIT 1", Perfil.class);
        // El sector
        String sector = listaPerfil.get(0).Sector;
        // escapamos las comillas simples para la consulta
        String sectorSql = sector == null ? null : sector.replace("'", "''");
        // Obtenemos expositores
        List<Expositor> listaExpositores = database.query(Expositor.class, " where tipo<>4 and sector like '%" + sectorSql + "%'", " order by idexpositor desc LIMIT 10000");
        if (listaExpositores.size() > 0){
            // mostramos el contenedor
            expositoresLayout.setVisibility(View.VISIBLE);
            // Mostramos los expositores
            NovedadesExpositoresFragment nf = NovedadesExpositoresFragment.newInstance(sector);
            getChildFragmentManager().beginTransaction().replace(R.id.fichaNovedadesExpositoresContainer , nf).commit();
        } else {
            expositoresLayout.setVisibility(View.GONE);
        }
        String Sub_sector = "";

        String areas = listaPerfil.get(0).SubSector;

        String temp = "";

        // Builds an OR of LIKE tests, one per comma-separated area: "A,B" gives " areasinteres
        // like '%A%' or  areasinteres like '%B%'". An empty SubSector splits into one empty item
        // and yields like '%%'.
        String[] arrayAreas = areas.split(",");

        for (int i = 0; i<arrayAreas.length; i++) {

            if (!temp.equals("")) {
                temp+=" or ";
            }

            temp+=" areasinteres like '%"+arrayAreas[i].replace("'", "''")+"%'";
        }

        Sub_sector = temp;

        // Reached only when the split yields no items, as with "," alone, so the query falls back
        // to every participant.
        if (Sub_sector.equals("")) {
            Sub_sector = "1=1";
        }

        List<Participante> listaParticipantes = database.query(Participante.class, " where  1=1 and  ("+Sub_sector+")",  " order by idperfil desc LIMIT 10000 ");

        if (listaParticipantes.size()>0) {
            participantesLayout.setVisibility(View.VISIBLE);
            // The child fragment receives the built condition string, not the list queried here.
            ParticipantesFragment pf = ParticipantesFragment.newInstance(""+Sub_sector);
            getChildFragmentManager().beginTransaction().replace(R.id.fichaNovedadesParticipantesContainer, pf).commit();
        }
        else {
            participantesLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // cuando se crea el fragment (al mostrar esta opcion) remplazamos y realizamos las acciones necesarias para modificar el menu
        menu.clear();
        // ponemos el menu en modo navegacion de titulo
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // definimos que muestre el titulo del action bar
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Definimos el titulo
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Generamos la vista
        rootView = inflater.inflate(R.layout.fragment_novedades, container, false);

        // Cached for onActivityCreated, which the framework calls after onCreateView and which
        // toggles their visibility.
        expositoresLayout = (LinearLayout) rootView.findViewById(R.id.llNovedadesExpositores);
        participantesLayout = (LinearLayout) rootView.findViewById(R.id.llNovedadesParticipantes);

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("test", "test");
    }

}
