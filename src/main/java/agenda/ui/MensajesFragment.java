/*
 * Lists the event's notifications from the local database, newest first by fechamodificacion, with
 * each row filled with its date, title and text. onCreateView must run first, because it creates
 * listView and dataAccess, which onActivityCreated needs to query and set the adapter.
 * onCreateOptionsMenu clears the menu and sets the action bar title.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Notificacion;

import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * The event's notifications, newest first, each with its date, title and text.
 */
public class MensajesFragment extends Fragment
{
    private ListView listView;
    private DatabaseHelper dataAccess;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The desc order puts the most recently changed notification at the top. The list is
        // loaded once and is not refreshed while the screen is open.
        List<Notificacion> mensajes=dataAccess.query(Notificacion.class, "", " order by fechamodificacion desc");
        listView.setAdapter(new MensajeAdapter(getActivity(), mensajes));

        // The empty view takes over when the query returns no rows.
        NetworkUtils.addEmptyView(listView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other screens before the plain title is set.
        menu.clear();
        ActionBar AB=((MainActivity)getActivity()).getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(getString(R.string.opcion_mensajes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container reach the root.
        View V=inflater.inflate(R.layout.fragment_mensajes, null);
        listView=(ListView) V.findViewById(R.id.lvMensajes);
        dataAccess=new DatabaseHelper(this.getActivity());
        return V;
    }

    /**
     * Shows the list it was given. Rows reuse convertView, so all three texts are set on every
     * call.
     */
    class MensajeAdapter extends ArrayAdapter<Notificacion> {

        MensajeAdapter(Context context, List<Notificacion> objects) {
            super(context, R.layout.row_mensaje, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View V=convertView;
            if (V==null) V=getActivity().getLayoutInflater().inflate(R.layout.row_mensaje, parent, false);
            Notificacion N=getItem(position);
            // Dates are stored as event-local time read as GMT, so they are shown in GMT.
            SimpleDateFormat df=new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // The pattern gives day/month/year and 24-hour time, with zero-padded fields.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            ((TextView) V.findViewById(R.id.lblMensajeFecha)).setText(df.format(N.FechaModificacion));
            ((TextView) V.findViewById(R.id.lblMensajeTitulo)).setText(N.Titulo);
            ((TextView) V.findViewById(R.id.lblMensajeTexto)).setText(N.Texto);
            return V;
        }
    }
}
