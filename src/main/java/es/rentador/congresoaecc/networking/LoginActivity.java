/*
 * Login screen that checks the email and password form, then runs one of two background logins
 * chosen by Config.TIENE_LOGIN_CON_PASSWORD: ProfileLoginTask fetches a Perfil, and
 * PasswordLoginTask fetches a UserContact and may also queue appointment downloads. Each task
 * hands its result back on the main thread, where the session goes into Config static fields and
 * SharedPreferences before the activity finishes and opens MainActivity. The two task fields act
 * as a busy flag: attemptLogin ignores taps while either is set, and each task clears its own
 * field when it ends or is cancelled. onResume separately registers the push token and saves it in
 * the "GCM" prefs, which is where both tasks read it.
 */
package es.rentador.congresoaecc.networking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.UserContact;
import es.rentador.congresoaecc.model.networking.MatchMakingCheck;
import es.rentador.congresoaecc.model.networking.Perfil;

import org.json.JSONException;
import org.json.JSONObject;

import agenda.ui.HttpUtils;
import agenda.ui.NetworkUtils;

import data.DatabaseHelper;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {


    /**
     * The running login task, if any; a new login is not started while one runs.
     */
    private ProfileLoginTask profileLoginTask = null;
    /**
     * Set and cleared the same way as profileLoginTask; each attempt starts only one of the two
     * tasks.
     */
    private PasswordLoginTask passwordLoginTask = null;

    // UI references.
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private View progressView;
    private View formView;

    /**
     * When it is checked at a successful login, the email and password are written to prefs, and
     * onCreate puts them back into the form; attemptLogin wipes them when it is unchecked.
     */
    private CheckBox rememberCheckBox;
    /**
     * Made visible, and given its click handler, only when PasswordLoginTask finds a required
     * version other than "1.0".
     */
    private Button downloadButton;
    /**
     * Hidden by onCreate right after lookup, so its click handler runs only if other code makes it
     * visible.
     */
    private TextView forgotPasswordLabel;

    /**
     * Runs on every resume, so the token is sent for registration again each time the screen comes
     * back to the front. The listener is bound to this activity, so it is dropped if the activity
     * stops before the token arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                // Because alternateDevice is false, the registration URL carries the token itself
                // as deviceid, with an empty sectors value.
                PushRegistrationTask pushregtask = new PushRegistrationTask();
                pushregtask.sectors = "";
                pushregtask.alternateDevice = false;
                pushregtask.alternateDeviceId = "";
                pushregtask.execute(newToken);
                Log.e("newToken", newToken);
                // Saved under the "GCM" file and the registration_id key, which is exactly where
                // both login tasks read their pushid; a login started before this runs sends an
                // empty pushid.
                SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
                prefs.edit().putString("registration_id", newToken).commit();
            }
        });
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Runs before the busy check and the form checks, so unchecking the box wipes the stored
        // credentials even when this attempt is ignored or fails validation.
        if (!rememberCheckBox.isChecked()) {
            SharedPreferences prefs = getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("RecordarUsuario", false).commit();
            prefs.edit().putString("Email", "").commit();
            prefs.edit().putString("Password", "").commit();
        }
        // A login already in flight wins; the tap is dropped, not queued.
        if (profileLoginTask != null || passwordLoginTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // With no network the spinner is never shown and no task field is set, so the user can
            // retry at once.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
                return;
            }
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            if (Config.TIENE_LOGIN_CON_PASSWORD) {
                passwordLoginTask = new PasswordLoginTask(this,email, password);
                passwordLoginTask.execute();
            } else {
                profileLoginTask = new ProfileLoginTask(this, email, password);
                // The task takes no real parameters, so a single null Void is passed.
                profileLoginTask.execute((Void) null);
            }
        }
    }

    /**
     * Only looks for an @ anywhere: "a@" passes and "a.b" fails.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * Needs at least five characters: "abcd" fails and "abcde" passes.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 4;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fade between form and progress where animations are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views fade over the platform's short animation time. Visibility is set once
            // before the animation and again in onAnimationEnd, so each view ends in the state
            // that show asks for.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older platforms swap visibility without any animation.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        emailField = (AutoCompleteTextView) findViewById(R.id.login_email);

        // The label is hidden at once; if it is ever shown, a tap starts a view intent, and any
        // exception from doing so is caught and ignored.
        forgotPasswordLabel = findViewById(R.id.lblLoginOlvidoPassword);
        forgotPasswordLabel.setVisibility(View.GONE);
        forgotPasswordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                    startActivity(i);
                }catch (Exception ex) {

                }
            }
        });
        rememberCheckBox = findViewById(R.id.login_recordar_password);
        passwordField = (EditText) findViewById(R.id.login_password);
        // Runs for the keyboard action whose id equals R.id.login, or for IME_NULL (Enter).
        // Returning true consumes the event; false lets the default action run.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // Credentials are restored only when a successful login stored RecordarUsuario with the
        // box checked. The box is checked again, so the next attempt keeps them.
        SharedPreferences prefs = getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
        boolean recordar = prefs.getBoolean("RecordarUsuario",false);
        if (recordar) {
            passwordField.setText(prefs.getString("Password",""));
            emailField.setText(prefs.getString("Email",""));
            rememberCheckBox.setChecked(true);
        }
        Button mEmailSignInButton = (Button) findViewById(R.id.login_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // Only looked up here; PasswordLoginTask.onPostExecute sets its visibility and click
        // handler.
        downloadButton = (Button) findViewById(R.id.btnLoginBtnDescargaUltimaVersion);

        // Looked up after the listeners are attached, which causes no problem: clicks only arrive
        // after onCreate returns, and showProgress needs both views by then.
        formView = findViewById(R.id.login_form);

        progressView = findViewById(R.id.login_progress);


    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user against the networking profile service.
     */
    public class ProfileLoginTask extends AsyncTask<Void, Void, Perfil> {

        private final String email;
        private final String password;
        /**
         * This is the activity itself; doInBackground uses it off the main thread only for prefs
         * and DatabaseHelper.
         */
        private Context context;
        /**
         * The same key under which onResume stores the push token.
         */
        private  String pushIdKey = "registration_id";

        ProfileLoginTask(Context ctx,String email, String password) {
            this.email = email;
            this.password = password;
            this.context = ctx;

        }

        @Override
        protected Perfil doInBackground(Void... params) {
            // Reads the token saved by onResume, or an empty string if registration has not
            // finished.
            SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
            String pushRegisteredId = prefs.getString(pushIdKey,"");
            // Email and password go into the query string, each encoded with Uri.encode.
            String url = "https://panel.example/APIC/login?clave=YOUR_APP_KEY&user=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&pushid=" + pushRegisteredId + "&tipo=Android";
            String result = HttpUtils.getJson(url);

            DatabaseHelper dbh = new DatabaseHelper(context);

            Perfil per = null;

            // Any answer that is empty or starts with "error" leaves per null, and onPostExecute
            // reports null as a wrong password.
            if (!result.equals("") && !result.startsWith("error")) {
                JSONObject json = null;

                // A parse failure is only logged and leaves json null when it reaches fromJson.
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                per = DatabaseHelper.fromJson(Perfil.class, json);
                // An answer that is no profile (per null) keeps the stored one.
                if (per != null) try {
                    // The whole perfil table is emptied before saving, so it holds only the latest
                    // profile. getField finds only public fields, so IdPerfil must stay public for
                    // this lookup to work.
                    dbh.getDatabase().execSQL("delete from perfil");
                    dbh.save(per, Perfil.class.getField("IdPerfil"));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            return per;
        }

        @Override
        protected void onPostExecute(final Perfil prof) {
            // Cleared first, so attemptLogin accepts a new try whatever the outcome.
            profileLoginTask = null;
            showProgress(false);

            if (prof != null) {
                // Session values go into Config statics for the rest of the run.
                Config.roles = prof.Roles;
                Config.ID_PERFIL_NETWORKING = prof.IdPerfil;
                Config.ID_CONTACTO_LOGIN = prof.IdUsuario;



                // Every ImageView registered in Config.NETWORKING_LOCKS is hidden once a profile
                // arrives.
                for (ImageView iv : Config.NETWORKING_LOCKS)  {

                    iv.setVisibility(View.GONE);
                }

                // split takes a regex, so the bar is escaped. "a|b" gives two parts and sets
                // multiRole; "a" gives one and clears it.
                String[] roles = prof.Roles.split("\\|");
                if (roles.length > 1) {
                    Config.multiRole = true;
                } else {
                    Config.multiRole = false;
                }
                // Another user logged in: drop the previous user's networking data.
                if (!Config.email.toLowerCase().trim().equals(email.toLowerCase().trim())) {
                    DatabaseHelper dbh = new DatabaseHelper(context);
                    SQLiteDatabase db = dbh.getDatabase();
                    if (Config.TIENE_NETWORKING_MULTIROLE) {
                        db.execSQL("delete from participante");
                    }
                    db.execSQL("delete from conversacion");
                }

                // Each value gets its own edit and commit, so each one is written synchronously in
                // turn.
                SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                prefs.edit().putString("RentadorCode", prof.RentadorCode).commit();
                prefs.edit().putInt("IdContacto", prof.IdUsuario).commit();
                prefs.edit().putString("NombreContacto", prof.Nombre).commit();
                // Email is always stored; RecordarUsuario and Password are stored only when the
                // box is checked.
                prefs.edit().putString("Email",email).commit();
                prefs.edit().putString("QR", prof.QR).commit();
                if (rememberCheckBox.isChecked()) {
                    prefs.edit().putBoolean("RecordarUsuario", true).commit();
                    prefs.edit().putString("Email", email).commit();
                    prefs.edit().putString("Password", password).commit();
                }
                Config.email = email;
                Config.password = password;
                // This refresh runs after Config.email and Config.password are set. finish comes
                // before MainActivity starts, so the login screen leaves the back stack.
                Config.actualizaEntidadesConLogin(context);
                finish();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);

            } else {
                // Every failure, whether a network error, an unparsable answer or a rejected
                // login, is shown as an incorrect password.
                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the busy flag and the form, so a cancelled task does not block later
            // attempts.
            profileLoginTask = null;
            showProgress(false);
        }
    }

    /**
     * Sends one push token for registration. Callers set the three public fields before execute,
     * because doInBackground reads them on the worker thread.
     */
    public class PushRegistrationTask extends AsyncTask<String, Void, Boolean> {


        /**
         * Sent as the sectores parameter; onResume passes an empty string.
         */
        public String sectors;
        /**
         * When true, alternateDeviceId takes the place of the token as deviceid, and b=1 is added.
         */
        public boolean alternateDevice;
        public String alternateDeviceId;

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the first argument is used; onResume passes exactly one token.
            String token = strings[0];
            String url = null;
            if (alternateDevice) {
                url = "https://services.example/ivent/PushRegistraid/YOUR_APP_KEY/?tipo=Android&deviceid=" + alternateDeviceId + "&b=1&sectores=" + sectors;
            } else {
                url = "https://services.example/ivent/PushRegistraid/YOUR_APP_KEY/?tipo=Android&deviceid=" + token + "&sectores=" + sectors;
            }
            String str = HttpUtils.getJson(url);
            // True only for an exact "ok" answer. The class has no onPostExecute, so nothing reads
            // the result.
            if (str.equals("ok")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Logs in by email and password and returns a UserContact. When the answer has TieneCitas set,
     * it also queues the appointment and matchmaking downloads before returning.
     */
    public class PasswordLoginTask extends AsyncTask<Void, Void, UserContact> {

        private final String email;
        private final String password;
        private Context context;
        /**
         * The same key under which onResume stores the push token.
         */
        private  String pushIdKey = "registration_id";

        PasswordLoginTask(Context ctx,String email, String password) {
            this.email = email;
            this.password = password;
            this.context = ctx;

        }

        @Override
        protected UserContact doInBackground(Void... params) {
            SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
            // Here the stored push id is URL-encoded before it goes into the query string.
            String pushRegisteredId = Uri.encode(prefs.getString(pushIdKey,""));
            String url = "https://services.example/ivent/ValidaCodigo/YOUR_APP_KEY/?email=" + Uri.encode(email) + "&passext=" + Uri.encode(password) + "&pushid=" + pushRegisteredId;
            String result = HttpUtils.getJson(url);

            DatabaseHelper dbh = new DatabaseHelper(context);

            UserContact per = null;
            // Stays false unless the answer parses and carries TieneCitas true. If that key is
            // missing, getBoolean throws JSONException, which is caught, so json stays set while
            // TieneCitas stays false.
            boolean TieneCitas = false;

            if (!result.equals("") && !result.startsWith("error")) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    TieneCitas = json.getBoolean("TieneCitas");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                per = DatabaseHelper.fromJson(UserContact.class, json);
                // Local cita rows are deleted only when the answer maps to a contact, so a failed
                // login keeps the appointments already stored.
                if (per != null) dbh.getDatabase().execSQL("delete from cita");


            }

            String param = "";
            // When TIENE_SOLO_CITAS_ACEPTADAS is set, soloaceptadas=1 is appended to the
            // appointment URL built below.
            if (Config.TIENE_SOLO_CITAS_ACEPTADAS) {
                param ="&soloaceptadas=1";
            }
            // This branch writes Config statics from the worker thread, before onPostExecute
            // repeats the same type check and endpoint switch.
            if (TieneCitas) {
                Config.ID_TIPO_CONTACTO_LOGIN = per.IdTipo;
                // The endpoints are switched before url2 is built from WS_CITA, so the appointment
                // fetch uses the switched endpoint for the listed contact types.
                if (Config.TIPOS_AGENDA_USA_CLAVE_SUBEVENTO.contains(Config.ID_TIPO_CONTACTO_LOGIN)) {
                    Config.WS_CITA = "https://services.example/ivent/DameCitas/_________";
                    Config.WS_PIDE_CITA = "https://services.example/ivent/PideCita/_________";
                }
                Cita cita = new Cita();
                String url2 = Config.WS_CITA + "?passext=" + Uri.encode(password) + "&email=" + Uri.encode(email) + param;
                // Both downloads use the same CitaFetchTask type, each with a new empty model
                // object and its own URL, and both are handed to this DatabaseHelper's startFetch.
                dbh.startFetch(new DatabaseHelper.CitaFetchTask(cita, "", url2, "", true));

                MatchMakingCheck match = new MatchMakingCheck();
                url2 = "https://services.example/ivent/DameMatchMakingCheck/YOUR_APP_KEY?pwd=" +  Uri.encode(password) + "&email=" + Uri.encode(email);
                dbh.startFetch(new DatabaseHelper.CitaFetchTask(match, "", url2, "", true));


            }
            return per;
        }

        @Override
        protected void onPostExecute(final UserContact prof) {
            // Cleared first, so attemptLogin accepts a new try whatever the outcome.
            passwordLoginTask = null;
            showProgress(false);

            if (prof != null) {
                SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                // This path also stores IdTipo and sets Config.rentadorCode, which the profile
                // path does not.
                prefs.edit().putInt("IdContacto", prof.ContactId).commit();
                prefs.edit().putInt("IdTipo", prof.IdTipo).commit();
                prefs.edit().putString("NombreContacto", prof.Nombre).commit();
                prefs.edit().putString("Email",email).commit();
                prefs.edit().putString("QR", prof.QR).commit();
                prefs.edit().putString("RentadorCode", prof.RentadorCode).commit();
                Config.ID_CONTACTO_LOGIN = prof.ContactId;
                Config.ID_TIPO_CONTACTO_LOGIN = prof.IdTipo;
                Config.rentadorCode = prof.RentadorCode;


                for (ImageView iv : Config.NETWORKING_LOCKS)  {
                    iv.setVisibility(View.GONE);
                }

                // The endpoint switch is repeated on the main thread, so it also applies when no
                // TieneCitas fetch ran.
                if (Config.TIPOS_AGENDA_USA_CLAVE_SUBEVENTO.contains(Config.ID_TIPO_CONTACTO_LOGIN)) {
                    Config.WS_CITA = "https://services.example/ivent/DameCitas/_________";
                    Config.WS_PIDE_CITA = "https://services.example/ivent/PideCita/_________";
                }

                Config.email = email;
                Config.password = password;

                // Password and RecordarUsuario are kept only when the box is checked, so onCreate
                // restores them next time.
                if (rememberCheckBox.isChecked()) {
                    prefs.edit().putBoolean("RecordarUsuario", true).commit();
                    prefs.edit().putString("Email", email).commit();
                    prefs.edit().putString("Password", password).commit();
                    Config.email = email;
                    Config.password = password;
                }

                // The required version comes from the login answer and is checked just below.
                Config.VERSION_REQUERIDA = prof.AndroidVersion;
                Config.ID_CONTACTO_LOGIN = prof.ContactId;
                Config.ID_TIPO_CONTACTO_LOGIN = prof.IdTipo;
                // A mandatory version other than this one blocks entry and offers the download.
                if (Config.VERSION_OBLIGATORIA && !Config.VERSION_REQUERIDA.equals("")) {

                    // Entry is allowed only when the answer's version equals the literal "1.0".
                    // For example, "1.1" shows the download button and returns, and the form is
                    // already visible again through showProgress(false).
                    if (!"1.0".equals(prof.AndroidVersion)) {
                        downloadButton.setVisibility(View.VISIBLE);

                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.URL_DESCARGA_APP));
                                startActivity(i);

                            }
                        });
                        // Returning here skips actualizaEntidadesConLogin and MainActivity, while
                        // the credentials and session values set above stay stored.
                        return;

                    } else {
                        Config.actualizaEntidadesConLogin(context);
                        finish();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // When no version is mandatory, or the required version is empty, login goes
                    // straight on to refresh and open MainActivity.
                    Config.actualizaEntidadesConLogin(context);
                    finish();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }

            } else {
                // Every failure, including network errors and unparsable answers, is shown as an
                // incorrect password.
                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the busy flag and the form, so a cancelled task does not block later
            // attempts.
            passwordLoginTask = null;
            showProgress(false);
        }
    }
}
