/*
 * Links the device to a registration and, when the server holds appointments for it, starts
 * loading them. Associate reads the email and upper-cased locator code and runs AssociateTask. The
 * task calls the validation service, turns the JSON answer into a UserContact and, on success,
 * clears the local cita table. It then stores the contact in preferences and Config and enables
 * Accept. Accept writes the validated values, sets Config, calls the accept listener and
 * dismisses. setAcceptListener must have been called before Accept is pressed, since the listener
 * is called with no null check.
 */
package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.UserContact;

import org.json.JSONException;
import org.json.JSONObject;

import data.DatabaseHelper;

/**
 * Dialog that links the device to a registration by email and locator code. The Accept button
 * stays disabled until the server validates the pair, and only Accept stores the locator code and
 * sets Config.rentadorCode and Config.email.
 */
public class AccreditationLinkDialog extends Dialog implements View.OnClickListener {
    private Context context=null;
    private Button accept;
    private Button associate;
    private Button cancel;
    private EditText email;
    private EditText codeLocator;
    private String rentadorCode;
    private String code= "";
    private TextView urlLabel;
    private ProgressBar p;
    private AcceptListener acceptListener;
    private UserContact userContact;
    private CancelListener cancelListener;

    /**
     * Empty until a validation succeeds; set from the email field in onPostExecute.
     */
    private String validatedEmail= "";

    public AccreditationLinkDialog(Context c, String code) {
        super(c);
        this.context = c;
        this.code = code;
    }

    protected void setCancelListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    protected void setAcceptListener(AcceptListener acceptListener){
        this.acceptListener = acceptListener;
    }

    /**
     * Dispatches on the pressed button's id; any other view id falls through and does nothing.
     */
    public void onClick(View v) {
        String e,l;
        switch (v.getId()) {
            case R.id.btnDialogoAsociaAcreditacionAsociar:
                e=email.getText().toString();
                // The locator is compared and sent upper-case, so "abc12" is sent as "ABC12".
                l=codeLocator.getText().toString().toUpperCase();
                // If either field is empty, no request is made and nothing is shown to the user.
                if (!e.equals("") && !l.equals("")) {
                    // Each press starts a new task; Associate itself is not disabled while one is
                    // running.
                    AsyncTask<ValidationParams, Void,UserContact> task = new AssociateTask(context);
                    ValidationParams p = new ValidationParams();
                    p.rentadorCode = l;
                    p.email = e;
                    task.execute(p);
                }
                break;
            // Accept is enabled only after a successful validation, so userContact, rentadorCode and
            // validatedEmail hold the values from that validation, not the current field text.
            case R.id.btnDialogoAsociaAcreditacionAceptar:
                SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                // Each value is committed on its own, synchronously, before the listener runs.
                prefs.edit().putString("RentadorCode", rentadorCode).commit();
                prefs.edit().putInt("IdContacto", userContact.ContactId).commit();
                prefs.edit().putString("NombreContacto", userContact.Nombre).commit();
                prefs.edit().putString("Email", validatedEmail).commit();
                prefs.edit().putString("QR", userContact.QR).commit();
                Config.rentadorCode=rentadorCode;
                Config.email=validatedEmail;
                acceptListener.onAccept();
                this.dismiss();
                break;
            case R.id.btnDialogoAsociaAcreditacionCancelar:
                // The dialog is dismissed before the optional cancel listener is notified.
                this.dismiss();
                if (this.cancelListener != null) {
                    this.cancelListener.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_asocia_acreditacion);
        associate = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionAsociar);
        accept = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionAceptar);
        cancel = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionCancelar);
        // Accept can only become enabled in onPostExecute after a contact comes back.
        accept.setEnabled(false);
        urlLabel = (TextView) findViewById(R.id.lblDialogoAsociaAcreditacionURL);
        email = (EditText) findViewById(R.id.txtDialogoAsociaAcreditacionEmail);
        codeLocator = (EditText) findViewById(R.id.txtDialogoAsociaAcreditacionLocalizador);
        p = (ProgressBar) findViewById(R.id.pbDialogoAsociaAcreditacion);
        associate.setOnClickListener(this);
        accept.setOnClickListener(this);
        cancel.setOnClickListener(this);
        urlLabel.setText(Config.inscripcionURL);
        // Shows the registration URL from Config as a tappable link.
        Linkify.addLinks(urlLabel,Linkify.ALL);
    }

    /**
     * Runs the validation off the UI thread; onPreExecute and onPostExecute run on the UI thread
     * and touch the dialog's views.
     */
    class AssociateTask extends AsyncTask<ValidationParams, Void,UserContact> {
        private String registrationKey = "registration_id";
        private Context context;

        AssociateTask(Context c){
            context = c;
        }

        @Override
        protected UserContact doInBackground(ValidationParams... params) {
            UserContact u = null;
            // The push registration id comes from the "GCM" preferences and is "" when none is
            // stored; it is sent as pushid without encoding.
            SharedPreferences pref = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
            String regid = pref.getString(registrationKey, "");
            String j = HttpUtils.getJson("https://services.example/ivent/ValidaRentadorCode/YOUR_APP_ID/?email=" + Uri.encode(params[0].email) + "&xeriacode=" + Uri.encode(params[0].rentadorCode) + "&pushid=" + regid);
            int tieneCitas = 0;
            DatabaseHelper h = new DatabaseHelper(context);
            // An empty reply or one starting with "error" counts as a rejection: u stays null and
            // no appointment fetch starts.
            if (!j.equals("") && !j.startsWith("error")) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(j);
                    // A missing TieneCitas key throws, leaving tieneCitas at 0, while jo is
                    // already parsed and can still yield a contact.
                    tieneCitas = (jo.getBoolean("TieneCitas")) ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                u = DatabaseHelper.fromJson(UserContact.class, jo);
                // An answer that is no JSON leaves u null: a rejection, too.
                if (u != null) h.getDatabase().execSQL("delete from cita");
            }
            // Runs only when TieneCitas is true. The contact type is set and the endpoints may be
            // switched first, so the fetch URL below uses the switched WS_CITA.
            if (tieneCitas==1){
                Config.ID_TIPO_CONTACTO_LOGIN = u.IdTipo;
                if (Config.TIPOS_AGENDA_USA_CLAVE_SUBEVENTO.contains(Config.ID_TIPO_CONTACTO_LOGIN)) {
                    Config.TIENE_NETWORKING_CHECK_CITAS = false;
                    Config.WS_CITA = "https://services.example/ivent/DameCitas/_________";
                    Config.WS_PIDE_CITA = "https://services.example/ivent/PideCita/_________";
                }
                // Adds "&soloaceptadas=1" when Config asks for accepted appointments only, else
                // nothing.
                String onlyAccepted=Config.TIENE_SOLO_CITAS_ACEPTADAS ? "&soloaceptadas=1" : "";
                h.startFetch(new DatabaseHelper.CitaFetchTask(new Cita(),"",Config.WS_CITA+"?xeriacode=" + Uri.encode(params[0].rentadorCode) + "&email=" + Uri.encode(params[0].email)+onlyAccepted, "",true));
            }
            return u;
        }

        @Override
        protected void onPostExecute (UserContact uc){
            // The progress bar is hidden on both success and failure.
            p.setVisibility(View.GONE);
            if (uc!=null) {
                SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                prefs.edit().putInt("IdContacto", uc.ContactId).commit();
                prefs.edit().putInt("IdTipo", uc.IdTipo).commit();
                prefs.edit().putString("NombreContacto", uc.Nombre).commit();
                // Stored as typed. Accept overwrites it with the trimmed, lower-cased validatedEmail.
                prefs.edit().putString("Email", email.getText().toString()).commit();
                prefs.edit().putString("QR", uc.QR).commit();
                Config.ID_CONTACTO_LOGIN = uc.ContactId;
                Config.ID_TIPO_CONTACTO_LOGIN = uc.IdTipo;
                // Repeats the endpoint switch made in doInBackground, which only ran when the
                // contact has appointments.
                if (Config.TIPOS_AGENDA_USA_CLAVE_SUBEVENTO.contains(Config.ID_TIPO_CONTACTO_LOGIN)) {
                    Config.TIENE_NETWORKING_CHECK_CITAS = false;
                    Config.WS_CITA = "https://services.example/ivent/DameCitas/_________";
                    Config.WS_PIDE_CITA = "https://services.example/ivent/PideCita/_________";
                }
                AccreditationLinkDialog.this.userContact = uc;
                // Taken from the fields as they read when the task finishes.
                AccreditationLinkDialog.this.rentadorCode=codeLocator.getText().toString().toUpperCase();
                AccreditationLinkDialog.this.validatedEmail=email.getText().toString().trim().toLowerCase();
                accept.setEnabled(true);
                accept.setBackgroundColor(AccreditationLinkDialog.this.context.getResources().getColor(R.color.LightGreen));
                Toast.makeText(context, context.getString(R.string.asociar_acreditacion_correcta), Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(context, context.getString(R.string.error_asociando_acreditacion), Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onPreExecute () {

            p.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after the preferences and Config are written and before the dialog is dismissed.
     */
    public interface AcceptListener {
        void onAccept();
    }

    /**
     * Called after the dialog has been dismissed by Cancel.
     */
    public interface CancelListener {
        void onCancel();
    }
}
