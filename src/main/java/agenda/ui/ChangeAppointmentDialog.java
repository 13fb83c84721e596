/*
 * Lets the user accept or reject one appointment, with notes. Either button checks the network and
 * runs ChangeAppointmentTask with true for accept or false for reject. onPreExecute disables both
 * buttons and copies the credentials from Config and the encoded notes. doInBackground calls the
 * change service and saves the returned appointment by IdCita, returning "1", "0" or "error".
 * onPostExecute re-enables the buttons on error, or dismisses and reports the choice to the
 * listener, which must be set before a request succeeds.
 */
package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Cita;

import org.json.JSONException;
import org.json.JSONObject;

import data.DatabaseHelper;

public class ChangeAppointmentDialog extends Dialog implements View.OnClickListener {
    private Context context=null;
    private Button accept;
    private Button reject;
    private EditText notes;
    private ProgressBar p;
    /**
     * Sent as idcita to identify the appointment being changed.
     */
    private int appointmentId;
    private ChangeListener listener;

    public ChangeAppointmentDialog(Context c, int cita) {
        super(c);
        this.context = c;
        this.appointmentId =cita;
    }

    public void setListener(ChangeListener l) {
        this.listener = l;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogoCambiaCitaAgendaAceptar:
                // Without a network no task starts and a toast explains that internet is needed.
                if (NetworkUtils.isNetworkAvailable(context)){
                    new ChangeAppointmentTask().execute(true);
                } else Toast.makeText(context,context.getString(R.string.internet_requerido),Toast.LENGTH_LONG).show();
                break;
            case R.id.btnDialogoCambiaCitaAgendaRechazar:
                if (NetworkUtils.isNetworkAvailable(context)){
                    new ChangeAppointmentTask().execute(false);
                } else Toast.makeText(context,context.getString(R.string.internet_requerido),Toast.LENGTH_LONG).show();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cambia_cita_agenda);
        accept = (Button) findViewById(R.id.btnDialogoCambiaCitaAgendaAceptar);
        reject = (Button) findViewById(R.id.btnDialogoCambiaCitaAgendaRechazar);
        p = (ProgressBar) findViewById(R.id.pbDialogoCambiaCitaAgenda);
        notes = (EditText) findViewById(R.id.txtDialogoCambiaCitaNotas);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        new DatabaseHelper(context).getDatabase();
    }


    class ChangeAppointmentTask extends AsyncTask<Boolean, Void,String> {
        /**
         * Filled on the UI thread in onPreExecute, so doInBackground reads no views or Config
         * fields.
         */
        String rentadorCode;
        String email;
        String password="";
        String notes;

        @Override
        protected String doInBackground (Boolean... params){
            // true becomes estado=1 and false estado=0.
            String acepta = (params[0]) ? "1" : "0";
            // notes was already URI-encoded in onPreExecute and goes in as is; email, code and
            // password are encoded here.
            String j = HttpUtils.getJson("https://services.example/ivent/CambiaCita/YOUR_APP_ID?email=" + Uri.encode(email) + "&xeriacode=" + Uri.encode(rentadorCode) + "&idcita=" + ChangeAppointmentDialog.this.appointmentId + "&estado=" + acepta + "&notas=" + notes+"&passext="+Uri.encode(password));
            if (!j.equals("") && !j.startsWith("error")) {
                DatabaseHelper h = new DatabaseHelper(context);
                h.getDatabase();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply returns "error", which keeps the dialog open.
                    return "error";
                }
                Cita uc = DatabaseHelper.fromJson(Cita.class, jo);
                try {
                    // The returned appointment is saved keyed on its IdCita field, looked up by
                    // reflection.
                    h.save(uc, Cita.class.getField("IdCita"));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    return  "error";
                }
                // Returns the sent state, "1" or "0", which onPostExecute turns into the
                // listener's boolean.
                return acepta;
            } else return "error";
        }

        @Override
        protected void onPostExecute (String uc){
            p.setVisibility(View.GONE);
            // Every failure path returns "error", so startsWith catches them all.
            if(uc.startsWith("error")) {
                Toast.makeText(context, context.getString(R.string.error_peticion_cita), Toast.LENGTH_LONG).show();
                accept.setEnabled(true);
                reject.setEnabled(true);
            }
            else{
                Toast.makeText(context, context.getString(R.string.ok_cambio_cita), Toast.LENGTH_LONG).show();
                ChangeAppointmentDialog.this.dismiss();
                // The dialog is dismissed first, then the listener gets true only for "1".
                listener.onResult(uc.equals("1"));
            }
        }
        @Override
        protected void onPreExecute () {
            p.setVisibility(View.VISIBLE);
            // Disabled for the whole request so a second press cannot start another task.
            accept.setEnabled(false);
            reject.setEnabled(false);
            rentadorCode = Config.rentadorCode;
            email = Config.email;
            password=Config.password;
            notes=Uri.encode(ChangeAppointmentDialog.this.notes.getText().toString());
        }
    }

    public interface ChangeListener {
        void onResult(Boolean accepted);
    }
}
