/*
 * Lists the user's saved agenda entries from the local database, ordered by fechahora. Each entry
 * names either a session (a non-zero IdEvent) or an exhibitor. onActivityCreated builds lookup
 * maps from Evento and Expositor, sets the adapter, and on a tap adds the session's
 * ConferenceDetailFragment or an ExpositorFragment over the container, on the back stack. The
 * drawer is locked as a card opens and unlocked in onDestroy.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.MiAgenda;

import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions and exhibitors the user saved in MiAgenda, in time order. A tap opens the
 * session's or the exhibitor's card.
 */
public class MiAgendaFragment extends Fragment {

    private ListView listView;
    private DatabaseHelper database;
    /**
     * The same list is handed to the adapter, so a click position indexes it directly.
     */
    private List<MiAgenda> entries;
    /**
     * Whole sessions are kept because the detail card needs the Evento. Exhibitors need only their
     * names.
     */
    private Map<Integer, Evento> sessions = new HashMap<Integer, Evento>();
    private Map<Integer, String> exhibitors = new HashMap<Integer, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_agenda_lista, container, false);
        listView = (ListView) v.findViewById(R.id.lvAgenda);
        database = new DatabaseHelper(getActivity());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // An entry names a session (IdEvent) or an exhibitor (IdExpositor)
        for (Evento e : database.query(Evento.class, "", "")) {
            sessions.put(e.IdEvent, e);
        }
        for (Expositor e : database.query(Expositor.class, "", "")) {
            exhibitors.put(e.IdExpositor, e.NombreComercial);
        }
        entries = database.query(MiAgenda.class, "", " order by fechahora");
        listView.setAdapter(new MiAgendaAdapter(getActivity(), entries));

        NetworkUtils.addEmptyView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MiAgenda entry = entries.get(position);
                Fragment card;
                String tag;
                // An IdEvent of 0 marks an exhibitor entry.
                if (entry.IdEvent != 0) {
                    Evento session = sessions.get(entry.IdEvent);
                    // An entry whose session is no longer in the database does nothing on a tap.
                    if (session == null) return;
                    ((MainActivity) getActivity()).lockDrawer();
                    card = ConferenceDetailFragment.newInstance(session);
                    tag = "fichaconferencia";
                } else {
                    // ExpositorFragment locks the drawer itself when asked to
                    card = ExpositorFragment.newInstance(getActivity(), entry.IdExpositor, true);
                    // The tag carries the id, so exhibitor 12 gets "expositor12" and different
                    // exhibitors get distinct back-stack names.
                    tag = "expositor" + entry.IdExpositor;
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, card, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_mi_agenda));
        super.onCreateOptionsMenu(menu, inflater);
    }

    class MiAgendaAdapter extends ArrayAdapter<MiAgenda> {

        MiAgendaAdapter(Context context, List<MiAgenda> objects) {
            super(context, R.layout.row_mi_agenda, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.row_mi_agenda, parent, false);
            }
            MiAgenda entry = getItem(position);

            String name;
            if (entry.IdEvent != 0) {
                Evento session = sessions.get(entry.IdEvent);
                // Uses NombreEn when Config.idioma is "en" and Nombre otherwise. A missing session
                // shows as an empty name.
                name = session == null ? "" : (Config.idioma.equals("en") ? session.NombreEn : session.Nombre);
            } else {
                // Null when the exhibitor is unknown, which is handled where the name is set.
                name = exhibitors.get(entry.IdExpositor);
            }

            // The cards store the chosen day and time on the device's calendar, so they are shown
            // in its time zone
            ((TextView) v.findViewById(R.id.lblMiAgendaFecha)).setText(new SimpleDateFormat("dd MMM\nHH:mm").format(entry.FechaHora));
            ((TextView) v.findViewById(R.id.lblMiAgendaNombre)).setText(name == null ? "" : name);
            return v;
        }
    }
}
