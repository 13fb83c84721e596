/*
 * Menu action that ends the session or just exits the app. When a contact is logged in, a
 * confirmation dialog's yes button wipes the local profile, conversation and appointment tables,
 * blanks the stored login values and resets the Config fields. It then finishes the activity and
 * stops the process. With no login, the app exits at once. The context must be an Activity, since
 * both paths cast it.
 */
package agenda.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;
import core.MenuAction;
import data.DatabaseHelper;

public class SessionLogout implements MenuAction {

    @Override
    public void execute(final Context context) {
        // A Config.ID_CONTACTO_LOGIN of 0 means no one is logged in, so there is nothing to clear.
        if (Config.ID_CONTACTO_LOGIN != 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.cerrar_sesion);
            alert.setMessage(R.string.desea_cerrar_sesion);
            // A null listener makes No simply dismiss the dialog.
            alert.setNegativeButton(R.string.no, null);
            alert.setPositiveButton(R.string.si, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper database = new DatabaseHelper(context);
                    database.open();
                    database.getWritableDatabase().execSQL("delete from perfil");
                    database.getWritableDatabase().execSQL("delete from conversacion");
                    database.getWritableDatabase().execSQL("delete from cita");

                    SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                    // Each value is committed synchronously in its own edit, so every key is
                    // written before System.exit below ends the process.
                    prefs.edit().putString("RentadorCode", "").commit();
                    prefs.edit().putInt("IdContacto", 0).commit();
                    prefs.edit().putString("NombreContacto", "").commit();
                    prefs.edit().putString("Email", "").commit();
                    prefs.edit().putString("Password", "").commit();
                    prefs.edit().putString("QR", "").commit();
                    // The static Config copies are cleared as well as the stored preferences.
                    Config.ID_CONTACTO_LOGIN = 0;
                    Config.email = "";
                    Config.password = "";
                    Config.rentadorCode = "";

                    ((Activity) context).finish();
                    System.exit(0);
                }
            });
            alert.show();
        } else {
            ((Activity) context).finish();
            System.exit(0);
        }
    }
}
