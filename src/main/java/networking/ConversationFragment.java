/*
 * Shows the message thread with one participant and sends new messages. onCreateView builds the
 * views and the DatabaseHelper, and onActivityCreated then reads the title, wires the send button,
 * shows the stored messages and runs a SendTask with an empty text, which only refetches. A
 * SendTask may post a message, then restarts every enabled Conversacion fetch task, and on the UI
 * thread it clears the box on success and rebuilds the list from the local conversacion table.
 * conversationId is the only state, and it survives rebuilds through the saved state.
 */
package networking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.networking.Conversacion;
import es.rentador.congresoaecc.model.networking.Participante;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import agenda.ui.HttpUtils;
import data.DatabaseHelper;

/**
 * Los mensajes con un participante (conversationId es su IdParticipante, el IdContacto de sus
 * Conversacion), los propios a la derecha, y el campo para enviar uno nuevo.
 */
public class ConversationFragment extends Fragment {
    /**
     * Set by newInstance or setConversation; used as idparticipante for the title and as
     * idcontacto both for the messages and for the send request.
     */
    public int conversationId;

    private ListView listView;
    private EditText messageEdit;
    private DatabaseHelper database;
    /**
     * Stays empty when no participante row matches; it is read when the options menu is built.
     */
    private String title = "";

    /**
     * The id goes into a field, not an arguments Bundle, so after a system rebuild it comes back
     * only through onSaveInstanceState.
     */
    public static ConversationFragment newInstance(int conversationId) {
        ConversationFragment F = new ConversationFragment();
        F.conversationId = conversationId;
        return F;
    }

    /** Descarga de nuevo las conversaciones y muestra la indicada. */
    public void setConversation(int conversationId) {
        // An empty text makes SendTask skip the send, refetch, and then redraw the list.
        this.conversationId = conversationId;
        new SendTask().execute("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and puts the participant's name in the action
        // bar.
        setHasOptionsMenu(true);
        // Rebuilt by the system (rotation, process restore): the conversation comes from the saved state.
        if (savedInstanceState != null) conversationId = savedInstanceState.getInt("conversationId");

        List<Participante> participantes = database.rawQueryList("select * from participante where idparticipante=?", Participante.class,
                Integer.toString(conversationId));
        // Only the first matching row names the screen.
        if (participantes.size() > 0)
            title = participantes.get(0).Nombre;

        // getView() is not null here because onCreateView ran before this callback.
        getView().findViewById(R.id.btnConversacionEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString().trim();
                // Input that is only whitespace sends nothing and leaves the box as it is.
                if (message.equals(""))
                    return;
                new SendTask().execute(message);
            }
        });

        // The stored messages appear at once, and the refetch started next redraws the list when
        // it ends.
        show();
        // Trae los mensajes nuevos (p. ej. al abrirla desde una notificación)
        setConversation(conversationId);
    }

    private void show() {
        // Ordered by creada, so the oldest message is on top and the newest is last.
        List<Conversacion> mensajes = database.rawQueryList("select * from conversacion where idcontacto=? order by creada",
                Conversacion.class, Integer.toString(conversationId));
        // A new adapter each time, so the rows always match the table as it is now.
        listView.setAdapter(new MessageAdapter(getActivity(), mensajes));
        // Scrolls to the newest message; with no messages the value passed is -1.
        listView.setSelection(mensajes.size() - 1);
    }

    /**
     * Envía el mensaje recibido (si no está vacío) y vuelve a descargar las conversaciones.
     * Devuelve si hubo error en el envío.
     */
    class SendTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs off the UI thread; params[0] is the message, empty when only a refetch is wanted.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean err = false;
            if (!params[0].equals("")) {
                // Every value is URL-encoded, so spaces, & or = in the message or password keep
                // the query string intact.
                String url = Config.WS_NETW_ENVIA_MENSAJE + "&user=" + Uri.encode(Config.email) +
                        "&password=" + Uri.encode(Config.password) + "&idcontacto=" + conversationId +
                        "&mensaje=" + Uri.encode(params[0]);
                // Any reply that starts with err, in any letter case, counts as a failure; every
                // other reply counts as sent.
                err = HttpUtils.postJson(url, "").toLowerCase().startsWith("err");
            }
            // Runs whether or not a message was sent, restarting only the enabled tasks whose
            // entity is a Conversacion.
            for (DatabaseHelper.CitaFetchTask task : DatabaseHelper.tasks) {
                if (task.entity instanceof Conversacion && task.enabled)
                    database.startFetch(task);
            }
            return err;
        }

        @Override
        protected void onPostExecute(Boolean err) {
            // The fragment may have been detached while the task ran, and the Toast below needs a
            // context.
            if (getActivity() == null)
                return;
            // Only on success is the text cleared, so a failed message stays in the box to be sent
            // again.
            if (err)
                Toast.makeText(getActivity(), R.string.error_envio, Toast.LENGTH_LONG).show();
            else
                messageEdit.setText("");
            show();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops the items other screens added, so this screen shows only its title.
        menu.clear();
        // Assumes the host activity is MainActivity.
        ActionBar AB = ((MainActivity) getActivity()).getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(title);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated whenever savedInstanceState is not null.
        outState.putInt("conversationId", conversationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_conversacion, container, false);
        listView = (ListView) V.findViewById(R.id.lvConversacion);
        messageEdit = (EditText) V.findViewById(R.id.txtConversacionMensaje);
        // Created here because onActivityCreated, which runs later, queries it at once.
        database = new DatabaseHelper(getActivity());
        return V;
    }

    /**
     * Keeps its own reference to the list, so getView reads the same rows the adapter counts.
     */
    class MessageAdapter extends ArrayAdapter<Conversacion> {

        private List<Conversacion> mensajes;
        // Las fechas se guardan en hora local del evento leída como GMT
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

        MessageAdapter(Context context, List<Conversacion> objects) {
            super(context, R.layout.row_mensaje_conversacion, objects);
            mensajes = objects;
            // With GMT the stored instant prints its own clock time on any device:
            // 2022-06-08T09:30:00 read as GMT is 1654680600000 and prints as 08/06 09:30.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View V = convertView;
            // Reuses a recycled row when one is given, and its gravity and background are set
            // again below for every message.
            if (V == null)
                V = getActivity().getLayoutInflater().inflate(R.layout.row_mensaje_conversacion, parent, false);
            Conversacion C = mensajes.get(position);
            ((TextView) V.findViewById(R.id.lblMensajeTexto)).setText(C.Mensaje);
            ((TextView) V.findViewById(R.id.lblMensajeFecha)).setText(dateFormat.format(C.Creada));
            // Los propios a la derecha y en otro color
            ((LinearLayout) V).setGravity(C.EnviasTu ? Gravity.RIGHT : Gravity.LEFT);
            // Set in both cases, since a recycled row keeps the colour of its last message.
            V.findViewById(R.id.llMensaje).setBackgroundResource(C.EnviasTu ? R.color.MensajePropio : R.color.MensajeOtro);
            return V;
        }
    }
}
