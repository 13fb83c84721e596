/*
 * Lets the user write a comment on one event and sends it to the web service from a background
 * task. onCreate binds the text box and buttons. onClick either starts SendCommentTask with the
 * trimmed, non-empty text or dismisses the dialog. The task builds a GET URL from the event id,
 * the device id stored in the "GCM" preferences and the comment. On its result it either reports
 * an error and re-enables Send, or confirms and closes.
 */
package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;

/**
 * Dialog that sends a comment on one event. An empty comment is not sent.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int idEvent;
    private EditText comment;
    private Button send;

    public CommentDialog(Context context, int idEvent) {
        super(context);
        this.context = context;
        this.idEvent = idEvent;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogoComentarioEnviar:
                // Trimmed first, so a comment made only of spaces counts as empty and nothing is
                // sent.
                String text = comment.getText().toString().trim();
                if (!text.equals("")) {
                    // Disabled so the same comment is not sent twice while the request runs.
                    send.setEnabled(false);
                    new SendCommentTask().execute(text);
                }
                break;
            case R.id.btnDialogoComentarioCancelar:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comentario);
        comment = (EditText) findViewById(R.id.txtDialogoComentario);
        send = (Button) findViewById(R.id.btnDialogoComentarioEnviar);
        send.setOnClickListener(this);
        findViewById(R.id.btnDialogoComentarioCancelar).setOnClickListener(this);
    }

    /**
     * Sends the comment with the push device id, as the rating is sent. On failure the dialog stays
     * open with its text, so the user can retry.
     */
    class SendCommentTask extends AsyncTask<String, Void, String> {
        private String registrationKey = "registration_id";

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
            // With no id stored, deviceId is an empty string and the request still goes out with
            // an empty deviceid.
            String deviceId = sharedPreferences.getString(registrationKey, "");
            String url = Config.WS_ENVIA_COMENTARIO;
            url += "?tabla=event";
            url += "&idRegistro=" + idEvent;
            url += "&deviceid=" + Uri.encode(deviceId);
            // Uri.encode escapes spaces, '&', '=' and other reserved characters, so the comment
            // cannot split into extra query parameters.
            url += "&comentario=" + Uri.encode(params[0]);
            return HttpUtils.getJson(url);
        }

        @Override
        protected void onPostExecute(String response) {
            // getJson answers "" when the request fails.
            if (response.equals("") || response.startsWith("err")) {
                Toast.makeText(context, R.string.error_envio, Toast.LENGTH_LONG).show();
                send.setEnabled(true);
            } else {
                Toast.makeText(context, R.string.envio_correcto, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    }
}
