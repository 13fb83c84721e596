/*
 * Shows one page of the agenda: the user's appointments from the local database, either those
 * starting on one GMT day or those in one state tab, listed by start time. newInstance sets the
 * fields, onSaveInstanceState stores them, and onActivityCreated reads them back after a rebuild.
 * onCreateView must run first, because it creates listView and database, which onActivityCreated
 * needs to fill names, load citas and scroll to citaId. A tap on a pending row opens
 * ChangeAppointmentDialog, whose result reloads the page.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.Expositor;

import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One page of AgendaFragment: the user's appointments of a day (byDate) or of a state tab
 * (pendientes, aceptadas, rechazadas). A pending one opens ChangeAppointmentDialog.
 */
public class AgendaDayFragment extends Fragment {

    /**
     * Used only when byDate is true, and compared as a GMT calendar day, not as an instant.
     */
    private Date day;
    /**
     * Used only when byDate is false, and compared with the localized tab title that stateTab
     * gives for each appointment's state.
     */
    private String tab;
    private boolean byDate;
    /**
     * The appointment to bring into view. When no loaded row has this id, the list keeps its first
     * position.
     */
    private int citaId;

    private ListView listView;
    private DatabaseHelper database;
    /**
     * Replaced on every loadCitas and handed to the new adapter, so a click position always
     * indexes the rows on screen.
     */
    private List<Cita> citas = new ArrayList<Cita>();
    /**
     * Exhibitor id to trade name. It is filled once and read by CitaAdapter for every row.
     */
    private Map<Integer, String> names = new HashMap<Integer, String>();

    /**
     * The fields are set directly, with no arguments bundle. An instance rebuilt by the system
     * therefore has default values until onActivityCreated reads the saved state.
     */
    public static AgendaDayFragment newInstance(Date day, String tab, boolean byDate, int citaId) {
        AgendaDayFragment fragment = new AgendaDayFragment();
        fragment.day = day;
        fragment.tab = tab;
        fragment.byDate = byDate;
        fragment.citaId = citaId;
        return fragment;
    }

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
        // Rebuilt by the system (rotation, process restore): the page comes from the saved state.
        if (savedInstanceState != null) {
            day = (Date) savedInstanceState.getSerializable("day");
            tab = savedInstanceState.getString("tab");
            byDate = savedInstanceState.getBoolean("byDate");
            citaId = savedInstanceState.getInt("citaId");
        }

        // The other party of an appointment is the exhibitor of its IdCuentaDestino
        for (Expositor e : database.query(Expositor.class, "", "")) {
            names.put(e.IdExpositor, e.NombreComercial);
        }

        NetworkUtils.addEmptyView(listView);

        loadCitas();

        // The row of the appointment the agenda was opened for is brought into view
        for (int i = 0; i < citas.size(); i++) {
            // The loop does not stop at the first match, so with duplicate ids the last matching
            // row is the one selected.
            if (citas.get(i).IdCita == citaId) listView.setSelection(i);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes citas, which is the list the current adapter shows.
                Cita cita = citas.get(position);
                // Only a pending appointment can still be accepted or rejected
                if (cita.Estado != 0) return;
                ChangeAppointmentDialog dialog = new ChangeAppointmentDialog(getActivity(), cita.IdCita);
                dialog.setListener(new ChangeAppointmentDialog.ChangeListener() {
                    @Override
                    public void onResult(Boolean accepted) {
                        // The page reloads from the database on any result, so the row shows its
                        // new state, or leaves a state tab it no longer matches.
                        loadCitas();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("day", day);
        outState.putString("tab", tab);
        outState.putBoolean("byDate", byDate);
        outState.putInt("citaId", citaId);
    }

    /**
     * The appointments of this page, by start time. Days are compared in GMT, as the times are
     * stored and shown.
     */
    private void loadCitas() {
        // Both dates are formatted as GMT year, month and day. An appointment just after midnight
        // GMT falls on the next day here, whatever the device's zone is.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        citas = new ArrayList<Cita>();
        // Every appointment is read and then filtered in memory. The query's order by inicio keeps
        // the kept rows in time order.
        for (Cita cita : database.query(Cita.class, "", " order by inicio")) {
            if (byDate) {
                if (dayFormat.format(cita.Inicio).equals(dayFormat.format(day))) citas.add(cita);
            } else if (tab.equals(getString(stateTab(cita.Estado)))) {
                citas.add(cita);
            }
        }
        // A new adapter is built on each load rather than updating the old one.
        listView.setAdapter(new CitaAdapter(getActivity(), citas));
    }

    /** The tab title of a state: 0 pending, 1 rejected, any other accepted. */
    private static int stateTab(int estado) {
        if (estado == 0) return R.string.pendientes;
        if (estado == 1) return R.string.rechazadas;
        return R.string.aceptadas;
    }

    /**
     * Uses the same three-way split as stateTab, so a row's colour always matches the tab it is
     * listed under.
     */
    private static int stateColor(int estado) {
        if (estado == 0) return R.color.CitaPendiente;
        if (estado == 1) return R.color.CitaRechazada;
        return R.color.CitaAceptada;
    }

    /**
     * Rows reuse convertView, so every view in the row is set on each call.
     */
    class CitaAdapter extends ArrayAdapter<Cita> {

        CitaAdapter(Context context, List<Cita> objects) {
            super(context, R.layout.row_cita, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.row_cita, parent, false);
            }
            Cita cita = getItem(position);

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            // An exhibitor id that is not in names gives null, which the row shows as an empty
            // name.
            String name = names.get(cita.IdCuentaDestino);
            TextView notes = (TextView) v.findViewById(R.id.lblCitaNotas);

            v.findViewById(R.id.vwCitaEstado).setBackgroundColor(getResources().getColor(stateColor(cita.Estado)));
            ((TextView) v.findViewById(R.id.lblCitaHora)).setText(timeFormat.format(cita.Inicio));
            ((TextView) v.findViewById(R.id.lblCitaNombre)).setText(name == null ? "" : name);
            notes.setText(cita.Notas);
            // Visibility is set both ways because a reused row may come from an appointment whose
            // notes were hidden.
            notes.setVisibility(cita.Notas.equals("") ? View.GONE : View.VISIBLE);
            return v;
        }
    }
}
