/*
 * Uploads the locally stored match-making checks that have no appointment id yet. It then writes
 * back the appointment id the server assigns to each one. onPreExecute runs first and serializes
 * the pending rows into requestBody, and doInBackground posts that body with the configured
 * credentials. The reply array is matched to local rows by their fecha timestamp.
 */
package app.networking.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.model.networking.MatchMakingCheck;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import agenda.ui.HttpUtils;
import agenda.ui.NetworkUtils;
import data.DatabaseHelper;

/** Tarea que sube al servidor las comprobaciones de match-making sin cita asignada y guarda en la BD
 * el IdCita que devuelve el servidor para cada una de ellas.
 */
public class MatchMakingTask extends AsyncTask<Void, Void, Void>
{

    private Context context;
    private DatabaseHelper database;
    /**
     * Filled in onPreExecute, which AsyncTask always runs before doInBackground reads it.
     */
    private String requestBody; // JSON array for request body

    public MatchMakingTask(Context ctx, DatabaseHelper db)
    {
        context = ctx;
        database = db;
    }

    @Override
    protected void onPreExecute() {
        List<MatchMakingCheck> matchMakingCheckLines = database.rawQueryList("Select * from matchmakingcheck where idcita=0 and fecha>0 ", MatchMakingCheck.class);
        requestBody = database.toJson(matchMakingCheckLines).toString();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (!NetworkUtils.isNetworkAvailable(context))
            return null;

        String respuesta = HttpUtils.postJson("https://events.example/ivent/SubeMatchMakingCheck/YOUR_API_KEY" +
                "?email=" + Uri.encode(Config.email) + "&passext=" + Uri.encode(Config.password), requestBody);


        // An empty reply, or one starting with "error", leaves every row at idcita=0, so those
        // rows are sent again on the next run.
        if (!respuesta.equals("") && !respuesta.startsWith("error")){

            JSONArray jRespuesta;

            try {
                jRespuesta = new JSONArray(respuesta);
            } catch (JSONException e) {
                jRespuesta = null;
                e.printStackTrace();
            }


            if (jRespuesta!=null) {
                List<MatchMakingCheck> lista = DatabaseHelper.fromJson(MatchMakingCheck.class, jRespuesta);

                try {
                    for (MatchMakingCheck c : lista) {
                        // fecha in milliseconds is the join key: if two rows share the same fecha,
                        // both get the same idcita.
                        database.getWritableDatabase().execSQL("update MatchMakingCheck set idcita=" + c.IdCita + " where fecha=" + Long.toString(c.Fecha.getTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
