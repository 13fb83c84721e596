/*
 * Lists the conversations stored on the device, one row per contact, and lets the user open or
 * hide each one. onCreateView builds the list, the ImageLoader and the DatabaseHelper, and
 * onActivityCreated runs after it to check the networking session, wire the clicks and call load.
 * load runs QUERY and hands its rows to a fresh ConversacionAdapter; the same list backs the click
 * handlers, so a position always refers to the row shown. Hiding a conversation only records its
 * contact in ConversacionEliminada and reloads, and the conversacion rows are not touched here.
 */
package app.networking.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import es.rentador.congresoaecc.model.networking.ConversacionEliminada;
import es.rentador.congresoaecc.model.networking.ParticipanteConversacion;
import es.rentador.congresoaecc.networking.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import agenda.ui.NetworkUtils;
import data.DatabaseHelper;
import images.ImageLoader;
import networking.ConversationFragment;

/**
 * Participantes con los que hay mensajes, el más reciente primero, sin las conversaciones
 * eliminadas. Un toque abre la conversación; una pulsación larga, tras confirmar, la elimina.
 */
public class ConversacionesFragment extends Fragment {

    private ListView listView;
    /**
     * Rows of the last load, in display order, replaced on each reload together with the adapter.
     */
    private List<ParticipanteConversacion> conversaciones;
    private ImageLoader imageLoader;
    private DatabaseHelper database;

    // Por participante: último estado y si el último mensaje es del usuario, fecha del último y número de mensajes
    private static final String QUERY = " select participante.*, " +
            "(select estado from conversacion where conversacion.idcontacto=participante.idparticipante order by creada desc limit 1) as UltimoEstado, " +
            "(select enviastu from conversacion where conversacion.idcontacto=participante.idparticipante order by creada desc limit 1) as UltimoEnviasTu, " +
            "c.UltimaFecha, c.NumeroMensajes from participante inner join " +
            "(select idcontacto, max(creada) as UltimaFecha, count(*) as NumeroMensajes from conversacion group by idcontacto) c " +
            "on c.idcontacto=participante.idparticipante " +
            "where participante.idparticipante not in (select idcontacto from conversacioneliminada) " +
            "order by c.UltimaFecha desc";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Config.ID_PERFIL_NETWORKING == 0) { // no tiene sesión establecida
            Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
            // Without a session the fragment removes itself and opens the login screen, returning
            // before the list, the menu or the database are used.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        setHasOptionsMenu(true);

        // This works here because onCreateView has already placed the list inside its parent
        // layout.
        NetworkUtils.addEmptyView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).lockDrawer();
                // The conversation is added over the container rather than replacing this list,
                // and it goes on the back stack, so Back returns to this list. The drawer was
                // locked just before.
                ConversationFragment CF = ConversationFragment.newInstance(conversaciones.get(position).IdParticipante);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, CF, "conversacion")
                        .addToBackStack("conversacion")
                        .commit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so that the dialog's button handler uses the row that was long-pressed,
                // even if the list is reloaded meanwhile.
                final ParticipanteConversacion P = conversaciones.get(position);
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.confirma_eliminar_conversacion, P.Nombre))
                        .setPositiveButton(R.string.eliminar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConversacionEliminada E = new ConversacionEliminada();
                                E.IdContacto = P.IdParticipante;
                                // Records the contact as hidden; QUERY's "not in
                                // conversacioneliminada" clause then leaves it out of the reload
                                // below.
                                database.save(E);
                                load();
                            }
                        })
                        .setNegativeButton(R.string.cancelar, null)
                        .show();
                // Consumes the long press so the normal click, which would open the conversation,
                // does not also fire.
                return true;
            }
        });

        load();
    }

    private void load() {
        // Only contacts with at least one message appear, because QUERY joins on the grouped
        // conversacion rows. With none, the empty view added earlier is shown.
        conversaciones = database.rawQueryList(QUERY, ParticipanteConversacion.class);
        listView.setAdapter(new ConversacionAdapter(getActivity(), R.layout.row_conversacion, conversaciones));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes items left by other screens before setting this screen's plain title.
        menu.clear();
        ActionBar AB = ((MainActivity) getActivity()).getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(getString(R.string.opcion_conversaciones));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers are built here, before onActivityCreated needs them. DatabaseHelper shares
        // one static connection, so a new instance per fragment adds no connection once the
        // database is open.
        View V = inflater.inflate(R.layout.fragment_listado_participantes, null);
        listView = (ListView) V.findViewById(R.id.lvParticipantes);
        imageLoader = new ImageLoader(getActivity());
        database = new DatabaseHelper(getActivity());
        return V;
    }

    /**
     * Unlocks the drawer of MainActivity, undoing the lock that a row click takes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }

    class ConversacionAdapter extends ArrayAdapter<ParticipanteConversacion> {

        /**
         * This is the same list object that load stores in conversaciones, so positions match
         * between the adapter and the click handlers.
         */
        private List<ParticipanteConversacion> conversaciones;
        // Las fechas se guardan en hora local del evento leída como GMT
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

        public ConversacionAdapter(Context context, int resource, List<ParticipanteConversacion> objects) {
            super(context, resource, objects);
            this.conversaciones = objects;
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View V = convertView;
            // A recycled row is reused as it is, so every field below is set on each call and none
            // keeps another contact's data.
            if (V == null)
                V = getActivity().getLayoutInflater().inflate(R.layout.row_conversacion, parent, false);
            ParticipanteConversacion P = conversaciones.get(position);

            TextView name = (TextView) V.findViewById(R.id.lblConversacionNombre);
            name.setText(P.Nombre);
            ((TextView) V.findViewById(R.id.lblConversacionEmpresa)).setText(P.Empresa);
            ((TextView) V.findViewById(R.id.lblConversacionFecha)).setText(dateFormat.format(P.UltimaFecha));
            ((TextView) V.findViewById(R.id.lblConversacionMensajes)).setText(Integer.toString(P.NumeroMensajes));

            // Último mensaje propio: enviado o leído; del otro y sin leer: nuevo (en negrita)
            boolean nuevo = !P.UltimoEnviasTu && P.UltimoEstado == 0;
            // For example, UltimoEnviasTu true with UltimoEstado 0 shows conversacion_enviado, and
            // with any other state conversacion_leido. UltimoEnviasTu false with state 0 shows
            // conversacion_nuevo in bold, and with any other state shows nothing.
            String estado = P.UltimoEnviasTu ? getString(P.UltimoEstado == 0 ? R.string.conversacion_enviado : R.string.conversacion_leido)
                    : nuevo ? getString(R.string.conversacion_nuevo) : "";
            ((TextView) V.findViewById(R.id.lblConversacionEstado)).setText(estado);
            // Both typefaces are set explicitly because a recycled row may still be bold from an
            // unread conversation.
            name.setTypeface(null, nuevo ? Typeface.BOLD : Typeface.NORMAL);

            ImageView photo = (ImageView) V.findViewById(R.id.imgConversacionFoto);
            // The profile id and the image side are appended to the photo service with '&'.
            // Without a photo, the placeholder replaces whatever a recycled row was showing.
            if (P.TieneFoto)
                imageLoader.displayImage(Config.WS_NETW_PERFIL_FOTO + "&id=" + P.IdPerfil + "&lado=" + Config.SIZE_IMAGENES, photo);
            else
                photo.setImageResource(R.drawable.ic_foto);
            return V;
        }
    }
}
