/*
 * Runs when the process starts and loads settings into Config's static fields: saved login data
 * from shared preferences, endpoint overrides for some contact types, Play services availability
 * and a notification channel. It then creates the bundled database on first run, reopens it and
 * derives app-wide flags from its tables. These cover the App row, favourite sectors, the agenda
 * activation window, the accreditation URL for the current language and the networking profile
 * roles. Value lists for interest areas and sectors are filled from string-array resources at the
 * end.
 */
package es.rentador.congresoaecc;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import es.rentador.congresoaecc.model.Agenda;
import es.rentador.congresoaecc.model.App;
import es.rentador.congresoaecc.model.AppString;
import es.rentador.congresoaecc.model.SectorFavorito;
import es.rentador.congresoaecc.model.networking.Perfil;
import es.rentador.congresoaecc.model.networking.Valores;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import agenda.ui.NetworkUtils;
import data.DatabaseHelper;

public class MiApp extends Application {

    String geofenceTag="Geofencing";

    /**
     * onCreate ignores the return value, so the flag in Config is the only trace of the result.
     */
    private boolean checkPlayServices() {
        int resultado= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only SUCCESS sets Config.hayPlayServices. Any other result is handed to isUserRecoverableError.
        if(resultado!= ConnectionResult.SUCCESS){
            GooglePlayServicesUtil.isUserRecoverableError(resultado);
            return false;
        }
        Config.hayPlayServices=true;
        return true;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications posted on API 26+ must name the channel id Config.CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(Config.CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences(
                Config.PACKAGE, Context.MODE_PRIVATE);
        Config.rentadorCode = prefs.getString("RentadorCode", "");
        Config.email = prefs.getString("Email", "");
        Config.password = prefs.getString("Password", "");
        Config.ID_CONTACTO_LOGIN = prefs.getInt("IdContacto", 0);
        Config.ID_TIPO_CONTACTO_LOGIN = prefs.getInt("IdTipo", 0);
        Config.NOMBRE_CONTACTO_LOGIN = prefs.getString("NombreContacto", "");
        Config.QR_CONTACTO = prefs.getString("QR", "");

        // For the listed contact types, the appointment endpoints switch to ones keyed by
        // WS_CLAVE_SUB, and the appointment check that MainActivity.onResume runs is turned off.
        if(Config.TIPOS_AGENDA_USA_CLAVE_SUBEVENTO.contains(Config.ID_TIPO_CONTACTO_LOGIN)){
            Config.TIENE_NETWORKING_CHECK_CITAS=false;
            Config.WS_CITA="https://services.example/ivent/DameCitas/"+Config.WS_CLAVE_SUB;
            Config.WS_PIDE_CITA="https://services.example/ivent/PideCita/"+Config.WS_CLAVE_SUB;
        }

        Config.GEOFENCE_ALCANZADO=prefs.getBoolean("geofence_alcanzado",false);

        Config.cargaEntidades(this);
        checkPlayServices();
        DatabaseHelper database=new DatabaseHelper(this);
        database.forceUpdate=true;

        createNotificationChannel();

        // On first run a failed database creation stops start-up with an Error instead of
        // continuing without data.
        if (Config.primeraEjecucion) {
            try {
                database.createDatabase();
            } catch (IOException ioe) {
                throw new Error("No se puede crear la base de datos");
            }
        }

        database.close();

        database.open();

        // Only the first App row counts. With per-sector notifications and no favourite sector
        // saved yet, pideSectores makes MainActivity open the settings screen once. With no App
        // row, geofencing is turned off.
        List<App> list = database.query(App.class, "", "");
        if (list.size() > 0) {
            Config.app = list.get(0);
            if (list.get(0).NotificacionPorSector) {
                Config.notificacionPorSector = true;

                List<SectorFavorito> favList = database.query(
                        SectorFavorito.class, "", "");
                if (favList.size() == 0)
                    Config.pideSectores = true;
            }
        } else
            Config.TIENE_GEOFENCING = false;

        Config.cargaOpcionesMenu(this);

        List<Agenda> agenda = database.query(Agenda.class, "", "");
        if (agenda.size() > 0) {
            Agenda lAgenda = agenda.get(0);
            // The agenda is active only when the current time lies within the first Agenda row's
            // activation and deactivation instants, both ends included; nothing here ever sets the
            // flag back to false.
            long now = new Date().getTime();
            if (now >= lAgenda.AgendaActivacion.getTime() && now <= lAgenda.AgendaDesactivacion.getTime()) {
                Config.agendaActiva = true;
            }
        }

        String lang = NetworkUtils.getLanguage(MiApp.this);
        Config.idioma=lang;

        // The language code is placed inside the SQL text, and the first url_acreditacion row by
        // orden, with the code compared in lower case, becomes the accreditation URL.
        List<AppString> listaStrings = database.query(
                AppString.class, " where idioma='" + lang
                        + "' and lower(codigo)='url_acreditacion' ", " order by orden ");
        if ( listaStrings.size() > 0) {
            Config.inscripcionURL=listaStrings.get(0).Descripcion;

        }

            String roles = "";
            if (Config.TIENE_NETWORKING) {
                Config.multiRole=false;
                List<Perfil> perfiles = database.query(Perfil.class, " ", "");
                if (perfiles.size() > 0) {
                    roles = perfiles.get(0).Roles;
                    Config.roles=roles;
                    Config.ID_PERFIL_NETWORKING = perfiles.get(0).IdPerfil;
                    // Roles are separated by pipes: "A|B" gives two entries and sets multiRole,
                    // while "A" or an empty string gives one entry and leaves it false.
                    String[] roleList = roles.split("\\|");
                    if (roleList.length > 1)
                        Config.multiRole = true;

                }
            }

        // Each display list and its matching search list are filled from a pair of resource
        // arrays.
        Valores.LISTA_VALORES_AREAS_INTERES_IDIOMA= Arrays.asList(getResources().getStringArray(R.array.areas));
        Valores.LISTA_VALORES_AREAS_INTERES_ESP= Arrays.asList(getResources().getStringArray(R.array.areas_busqueda));
        Valores.LISTA_VALORES_SECTOR_IDIOMA=   Arrays.asList(getResources().getStringArray(R.array.sector_actividad));
        Valores.LISTA_VALORES_SECTOR_ESP=Arrays.asList(getResources().getStringArray(R.array.sector_actividad_busqueda));
    }

}
