/*
 * Displays one exhibitor's details and lets the user mark it as a favourite, mark it as visited,
 * or book it into an agenda. onCreateView finds the views and hides sections by Config flags.
 * onActivityCreated then restores the exhibitor if the screen was rebuilt, wires the checkbox
 * handlers and calls showExhibitor to fill the views, so that order must hold. Favourite and
 * visited clicks update the exhibitor object, copy the state to the list checkboxes given to
 * newInstance, and rewrite this exhibitor's row in local SQLite tables. The agenda checkbox opens
 * either an appointment-request dialog or a local day-and-time dialog, depending on Config flags,
 * and undoes its own toggle when that dialog is cancelled.
 */
package agenda.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.ExpositorExtendido;
import es.rentador.congresoaecc.networking.LoginActivity;
import images.ImageLoader;
import data.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The click handlers read the exhibitor field when they run, not when they are attached, so they
 * act on whatever record is held at click time.
 */
public class ExhibitorFragment extends Fragment {

    /**
     * The inflated layout; every view field below is looked up inside it.
     */
    private View rootView;
    /**
     * The record on screen. The favourite and visited handlers change its EsFavorito and
     * EsVisitado flags, and onSaveInstanceState writes it under "exhibitor".
     */
    private ExpositorExtendido exhibitor;

    private CheckBox favoriteCheck;
    private CheckBox visitedCheck;
    /**
     * Its checked state shows whether a booking exists. onActivityCreated sets it from the
     * database, and the dialog callbacks change it later.
     */
    private CheckBox agendaCheck;

    private TextView nameText;
    private TextView descriptionText;
    private TextView addressText;
    private TextView postalCodeText;
    private TextView provinceText;
    private TextView countryText;
    private TextView webText;
    private TextView emailText;
    private TextView phoneText;
    private TextView pavilionText;
    private TextView standText;

    /**
     * Created in onActivityCreated before showExhibitor uses it for the logo.
     */
    ImageLoader imageLoader;

    private ImageView logoImage;

    /**
     * The checkboxes of the list row that opened this screen. Each click copies its state to them,
     * and a null box is skipped.
     */
    private CheckBox listFavoriteCheck;
    private CheckBox listVisitedCheck;

    /**
     * Created in onActivityCreated; every handler asks it for the SQLiteDatabase at click time.
     */
    private DatabaseHelper database;

    /**
     * Each section is shown or hidden as a whole in onCreateView, by the address and
     * social-network Config flags.
     */
    private LinearLayout addressLayout;
    private LinearLayout networksLayout;

    /**
     * These icons keep their layout visibility unless showExhibitor sets each one to VISIBLE or
     * GONE, which it does only while social data display is enabled.
     */
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView linkedinIcon;

    /**
     * The Expositor passed in must really be an ExpositorExtendido, or the cast throws
     * ClassCastException. Either list checkbox may be null; the click handlers test for that. All
     * values go into fields, not into the arguments Bundle; the exhibitor is kept in the saved state
     * too, and the checkboxes are null on a screen that the system rebuilt.
     */
    public static ExhibitorFragment newInstance(Expositor exhibitor, CheckBox listFavoriteCheck, CheckBox listVisitedCheck) {
        ExhibitorFragment frag = new ExhibitorFragment();
        frag.exhibitor = (ExpositorExtendido) exhibitor;
        frag.listFavoriteCheck = listFavoriteCheck;
        frag.listVisitedCheck = listVisitedCheck;

        return frag;
    }

    /**
     * Fills every view from the given exhibitor and attaches the link taps. It needs onCreateView
     * to have run and imageLoader to be set. It only ever hides views and never shows them again,
     * so an earlier GONE state survives. Stand, Web, Email, Telefono and the social fields are
     * used directly, so they must not be null.
     */
    public void showExhibitor(ExpositorExtendido exhibitor) {

        favoriteCheck.setChecked(exhibitor.EsFavorito);
        visitedCheck.setChecked(exhibitor.EsVisitado);

        // Removing the favourite box and adding it back moves it to the end of its parent
        // LinearLayout. The cast fails if the parent is any other kind of view group.
        LinearLayout parent = (LinearLayout) favoriteCheck.getParent();
        parent.removeView(favoriteCheck);
        parent.addView(favoriteCheck);

        String description = exhibitor.Descripcion;

        // Only the exact value "en" selects the English description; any other language falls back
        // to Descripcion. Html.fromHtml then renders its markup as styled text.
        if (Config.idioma.equals("en"))
            description = exhibitor.DescripcionEn;

        nameText.setText(exhibitor.NombreComercial);
        descriptionText.setText(Html.fromHtml(description));
        addressText.setText(exhibitor.Direccion);
        // The postal code and town share one line: "28001" and "Madrid" give "28001 Madrid".
        postalCodeText.setText(exhibitor.CodigoPostal + " " + exhibitor.Poblacion);
        provinceText.setText(exhibitor.Provincia);
        countryText.setText(exhibitor.Pais);
        pavilionText.setText(getString(R.string.textoPabellon) + " " + exhibitor.Pabellon);
        standText.setText(getString(R.string.textoStand) + " " + exhibitor.Stand);

        // A blank or whitespace-only stand hides the stand line, even where MOSTRAR_STAND left it
        // visible.
        if (exhibitor.Stand.trim().equals("")) {
            standText.setVisibility(View.GONE);
        }

        String url = exhibitor.Web;

        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + url;
        }

        webText.setText(exhibitor.Web);
        webText.setPaintFlags(webText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final String urlLink = url;
        webText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the activity, such as no app able to open the
                // address, is swallowed, so the tap simply does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // The string is built even for an empty e-mail; the tap handler then sees exactly
        // "mailto:" and ignores the tap.
        url = "mailto:" + exhibitor.Email;
        emailText.setText(exhibitor.Email);
        emailText.setPaintFlags(emailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Because the captured string is trimmed before the check, an e-mail made only of spaces
        // also reduces to "mailto:" and is ignored.
        final String mailto = url;
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Solo abrimos el programa correo si hay un correo
                if (!mailto.trim().equals("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailto));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The same pattern applies to the phone: an empty or blank number leaves only "tel:", and
        // the tap is ignored. ACTION_VIEW with a tel: Uri opens the dialer with the number rather
        // than placing the call.
        url = "tel:" + exhibitor.Telefono;
        phoneText.setText(exhibitor.Telefono);
        phoneText.setPaintFlags(phoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final String tel = url;
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Solo abrimos el marcador si hay un teléfono
                if (!tel.trim().equals("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tel));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Mostramos redes sociales si está habilidado
        if (Config.MOSTRAS_DATOS_REDES_EXPOSITOR) {
            // Each network follows one rule. A blank value hides its icon. A value without an http
            // prefix is treated as a handle and appended to that network's base address; for
            // example, a LinkedIn value "jdoe" is added after the profile path. A full address is
            // used unchanged.
            if (!exhibitor.Linkedin.trim().equals("")) {
                linkedinIcon.setVisibility(View.VISIBLE);

                String urlLinkedin = exhibitor.Linkedin;
                if (!urlLinkedin.toLowerCase().startsWith("http")) {
                    urlLinkedin = "https://www.linkedin.com/in/" + exhibitor.Linkedin;
                }

                final String linkedinUrl = urlLinkedin;
                linkedinIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedinUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });

            } else {
                linkedinIcon.setVisibility(View.GONE);
            }

            // A Twitter handle such as "acme" is appended to the Twitter base address; a value
            // that already starts with http is used as it is.
            if (!exhibitor.Twitter.trim().equals("")) {
                twitterIcon.setVisibility(View.VISIBLE);

                String urlTwitter = exhibitor.Twitter;
                if (!urlTwitter.toLowerCase().startsWith("http")) {
                    urlTwitter = "https://twitter.com/" + exhibitor.Twitter;
                }

                final String twitterUrl = urlTwitter;
                twitterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });

            } else {
                twitterIcon.setVisibility(View.GONE);
            }

            // Facebook follows the same rule with its own base address.
            if (!exhibitor.Facebook.trim().equals("")) {
                facebookIcon.setVisibility(View.VISIBLE);

                String urlFacebook = exhibitor.Facebook;
                if (!urlFacebook.toLowerCase().startsWith("http")) {
                    urlFacebook = "https://facebook.com/" + exhibitor.Facebook;
                }

                final String facebookUrl = urlFacebook;
                facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });

            } else {
                facebookIcon.setVisibility(View.GONE);
            }
        }

        // The logo is fetched only when the record says one exists. The address ends with
        // IdExpositor in decimal, so id 42 ends it with "/42". Without a logo, the image view
        // keeps its layout default.
        if (exhibitor.TieneLogo) {
            String logoUrl = "https://services.example/DameLogoExpositor/APP_ID_PLACEHOLDER/"
                    + Integer.toString(exhibitor.IdExpositor);

            imageLoader.displayImage(logoUrl, logoImage);
        }

        // Ocultamos la caja de agenda si no tiene agenda
        if ((Config.AGENDA_EXPOSITORES && !Config.TIPOS_AGENDA.contains(exhibitor.Tipo)) || !exhibitor.TieneAgenda || Config.OCULTA_AGENDA) {
            agendaCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreateView, so every view field is already set. It restores the exhibitor,
     * creates the helpers, wires the three handlers, fills the views, then logs an analytics
     * event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system (rotation, process restore): the exhibitor comes from the saved state.
        if (savedInstanceState != null) exhibitor = (ExpositorExtendido) savedInstanceState.getSerializable("exhibitor");

        // Both helpers are created here, before any handler or showExhibitor can use them.
        imageLoader = new ImageLoader(getActivity());
        database = new DatabaseHelper(getActivity());

        // Si estamos en tablet ocultamos el favorito
        BaseActivity activity = (BaseActivity) getActivity();
        // The host must be a BaseActivity or the cast above throws. Tablet mode only hides the
        // boxes; their listeners are still attached.
        if (activity.isTablet) {
            favoriteCheck.setVisibility(View.GONE);
        }

        // Control evento favorito
        favoriteCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs, so isChecked() is already the
                // state the user just chose.
                CheckBox check = (CheckBox) v;

                // Actualizamos la lista
                exhibitor.EsFavorito = check.isChecked();

                //Actualizamos el check de la lista
                if (listFavoriteCheck != null) {
                    listFavoriteCheck.setChecked(check.isChecked());
                }

                // BBDD
                SQLiteDatabase db = database.getDatabase();
                // The delete runs first and the insert only when checked. After each click the
                // table therefore holds one row for this id when checked and none when unchecked,
                // whatever was there before. For id 42 checked, the handler deletes rows for 42
                // and then inserts (42).
                db.execSQL("delete from expositorfavorito where idexpositor="
                        + Integer.toString(exhibitor.IdExpositor));

                if (check.isChecked()) {
                    db.execSQL("insert into expositorfavorito (idexpositor) values ("
                            + Integer.toString(exhibitor.IdExpositor) + ")");
                }
            }
        });

        // Si estamos en tablet ocultamos el visitado
        if (activity.isTablet) {
            visitedCheck.setVisibility(View.GONE);
        }

        visitedCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;

                // Actualizamos la lista
                exhibitor.EsVisitado = check.isChecked();

                //Actualizamos el check de la lista
                if (listVisitedCheck != null) {
                    listVisitedCheck.setChecked(check.isChecked());
                }

                // BBDD
                SQLiteDatabase db = database.getDatabase();
                // Uses the same delete-then-insert pattern on the visited table.
                db.execSQL("delete from expositorvisitado where idexpositor="
                        + Integer.toString(exhibitor.IdExpositor));

                if (check.isChecked()) {
                    db.execSQL("insert into expositorvisitado (idexpositor) values ("
                            + Integer.toString(exhibitor.IdExpositor) + ")");
                }
            }
        });


        // Obtenemos las citas
        // Si están agendados mostrará el check marcado
        if (Config.AGENDA_EXPOSITORES) {
            // In appointment mode, the box starts checked when any row in cita targets this
            // exhibitor. The query selects a constant, so only the number of rows matters.
            agendaCheck.setText(getString(R.string.solicitar_cita));
            List<Long> fechaHoras = database.rawQueryScalars(Long.class, "select 0 from cita where idcuentadestino=" + exhibitor.IdExpositor);
            if (fechaHoras.size() > 0) {
                agendaCheck.setChecked(true);
            }
        } else if (Config.TIENE_AGENDA) {
            // Otherwise the personal agenda decides: any stored time for this exhibitor in
            // Miagenda checks the box.
            agendaCheck.setText(getString(R.string.añadir_a_mi_agenda));
            List<Long> fechaHoras = database.rawQueryScalars(Long.class, "select fechahora from Miagenda where idexpositor=" + exhibitor.IdExpositor);
            if (fechaHoras.size() > 0) {
                agendaCheck.setChecked(true);
            }
        } else {
            // With neither agenda feature enabled the box is hidden, so the click handler below
            // cannot be reached by the user.
            agendaCheck.setVisibility(View.GONE);
        }

        // Control evento agenda
        agendaCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click has already flipped the checked state; the cancel listeners below flip
                // it back to undo that toggle.
                final CheckBox check = (CheckBox) v;

                final Dialog dialog;

                if (Config.AGENDA_EXPOSITORES) {
                    // si no hay código de usuario it's necessary log in
                    if (Config.TIENE_NETWORKING) {
                        // A profile id of zero counts as not logged in. The user is sent to
                        // LoginActivity, and the handler returns before any dialog is shown.
                        if (Config.ID_PERFIL_NETWORKING == 0) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.need_login),
                                    Toast.LENGTH_LONG).show();
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                            return;
                        } else {
                            // Cancelling this dialog reverts the click's toggle. A saved
                            // appointment sets the box checked whatever it was before.
                            AgendaDialog cita = new AgendaDialog(getActivity(), exhibitor.IdExpositor);
                            dialog = cita;
                            dialog.setTitle(R.string.cita_con_expositor);
                            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    check.setChecked(!check.isChecked());
                                }
                            });
                            cita.setListener(new AgendaDialog.AgendaSavedListener() {
                                @Override
                                public void onSaved() {
                                    check.setChecked(true);
                                }
                            });
                        }
                        // Como no hay registro deberemos solicitar el código de acreditación
                    } else {
                        // Without both an accreditation code and an e-mail, the click is undone at
                        // once, and an alert offers to link an accreditation instead of opening
                        // the booking dialog.
                        if (Config.rentadorCode.trim().equals("") || Config.email.trim().equals("")) {

                            check.setChecked(!check.isChecked());

                            // Enviamos una alerta para asociar la acreditación
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.cita_con_expositor));

                            builder.setMessage(R.string.necesita_asociar_Acreditacion);
                            builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Linking needs a network connection; without one only a toast
                                    // is shown, and the box stays reverted.
                                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                        // Abrimos el diálogo de asociar acreditación
                                        SharedPreferences pref = getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
                                        // The code stored under "RentadorCode" fills in the link
                                        // dialog, with "" when none is stored.
                                        String rentadorCode = pref.getString("RentadorCode", "");
                                        AccreditationLinkDialog alert = new AccreditationLinkDialog(getActivity(), rentadorCode);
                                        alert.setTitle(getString(R.string.asociar_acreditacion));
                                        alert.setAcceptListener(new AccreditationLinkDialog.AcceptListener() {
                                            @Override
                                            public void onAccept() {
                                                // performClick toggles the box again and re-enters
                                                // this handler, so the code and e-mail checks run
                                                // again after linking.
                                                agendaCheck.performClick();
                                            }
                                        });
                                        alert.show();
                                    } else {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.internet_requerido),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            builder.setNegativeButton(getString(R.string.cancelar), null);
                            builder.show();

                            return;
                        }

                        // Opens the same appointment dialog as the networking path, with the same
                        // cancel and save handling.
                        AgendaDialog cita = new AgendaDialog(getActivity(), exhibitor.IdExpositor);
                        dialog = cita;
                        dialog.setTitle(R.string.cita_con_expositor);
                        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Volvemos al estado anterior
                                check.setChecked(!check.isChecked());
                            }
                        });
                        cita.setListener(new AgendaDialog.AgendaSavedListener() {
                            @Override
                            public void onSaved() {
                                check.setChecked(true);
                            }
                        });
                    }

                } else {
                    // In local agenda mode, a plain dialog offers a day spinner, a 24-hour time
                    // picker and an option to add the booking to the device calendar. The booking
                    // is kept in MiAgenda.
                    dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_cita);
                    dialog.setTitle(getString(R.string.cita_con_expositor));

                    final Spinner spnDias = (Spinner) dialog.findViewById(R.id.spnDialogoDias);
                    final TimePicker tpHora = (TimePicker) dialog.findViewById(R.id.tpDialogoHora);
                    final CheckBox cbGoogle = (CheckBox) dialog.findViewById(R.id.chkDialogoAddCalendar);
                    Button btnOk = (Button) dialog.findViewById(R.id.btnDialogoAceptar);
                    Button btnEliminar = (Button) dialog.findViewById(R.id.btnDialogoEliminar);

                    // The calendar option appears only from API 14, where CalendarContract used
                    // below exists. On older versions it keeps its layout visibility.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        cbGoogle.setVisibility(View.VISIBLE);

                    // The labels and the dates must match in length and order, because spinner
                    // position i is read back as fechas.get(i).
                    final List<String> dias = NetworkUtils.getDayLabels("dd MMMM");

                    final List<Date> fechas = NetworkUtils.getDays();

                    MainActivity mainActivity;
                    mainActivity = (MainActivity) getActivity();

                    // The host must be a MainActivity. The action bar's themed context styles the
                    // dropdown rows.
                    Context context = mainActivity.getSupportActionBar().getThemedContext();
                    ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
                            context, R.layout.simple_dropdown_item_1line, dias);

                    spnDias.setAdapter(adaptador);

                    tpHora.setIs24HourView(true);

                    // Obtenemos las citas
                    // Si están agendados mostrará el check marcado
                    List<Long> fechaHoras = database.rawQueryScalars(Long.class, "select fechahora from Miagenda where idexpositor=" + exhibitor.IdExpositor);
                    // When a booking is already stored, the dialog opens on its day and time; only
                    // the first stored value is used.
                    if (fechaHoras.size() > 0) {
                        Long fechaHora = fechaHoras.get(0);
                        Calendar calendarioBD = Calendar.getInstance();
                        calendarioBD.setTime(new Date(fechaHora));

                        int i = 0, posicion = 0;
                        for (Date dia : fechas) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dia);
                            // Days are matched by day of year alone, and the last match wins. With
                            // no match the spinner stays at position 0. A booking on day 150,
                            // checked against dates on days 149, 150 and 151, selects position 1.
                            if (calendarioBD.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                                posicion = i;
                            }
                            i++;
                        }

                        spnDias.setSelection(posicion);
                        tpHora.setCurrentHour(calendarioBD.get(Calendar.HOUR_OF_DAY));
                        tpHora.setCurrentMinute(calendarioBD.get(Calendar.MINUTE));
                    }

                    final Dialog dialogFinal = dialog;

                    btnOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int dia = spnDias.getSelectedItemPosition();
                            // The booking is the chosen date with the picker's hour and minute;
                            // fields such as seconds keep the chosen date's values. Position 2
                            // with 10:30 gives the third date at 10:30.
                            Date fecha = fechas.get(dia);
                            Calendar calendario = Calendar.getInstance();
                            calendario.setTime(fecha);
                            calendario.set(Calendar.HOUR_OF_DAY, tpHora.getCurrentHour());
                            calendario.set(Calendar.MINUTE, tpHora.getCurrentMinute());

                            // Registramos la cita
                            SQLiteDatabase db = database.getDatabase();
                            // Deleting first keeps one booking per exhibitor. The time is stored
                            // as epoch milliseconds.
                            db.execSQL("delete from MiAgenda where idexpositor=" + Integer.toString(exhibitor.IdExpositor));
                            db.execSQL("insert into MiAgenda (idexpositor,FechaHora) values (" + Integer.toString(exhibitor.IdExpositor) + "," + calendario.getTime().getTime() + ")");

                            if (cbGoogle.isChecked()) {
                                try {
                                    // Begin and end are the same instant, so the calendar app
                                    // receives a zero-length event titled with the exhibitor's
                                    // name and using the event-name string as its location. If
                                    // starting it fails, a toast is shown, and the booking stays
                                    // saved.
                                    Intent intent = new Intent(Intent.ACTION_INSERT)
                                            .setData(CalendarContract.Events.CONTENT_URI)
                                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendario.getTimeInMillis())
                                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendario.getTimeInMillis())
                                            .putExtra(CalendarContract.Events.TITLE, exhibitor.NombreComercial)
                                            .putExtra(CalendarContract.Events.EVENT_LOCATION, getString(R.string.evento_nombre));

                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getString(R.string.error_abrir_google_calendar), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // dismiss does not fire the cancel listener, so the toggle is not
                            // reverted; the box is then forced checked.
                            dialogFinal.dismiss();

                            check.setChecked(true);
                        }
                    });

                    btnEliminar.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Eliminamos la cita
                            SQLiteDatabase db = database.getDatabase();
                            // Removes every booking for this exhibitor and unchecks the box. It
                            // also closes with dismiss, so no revert follows.
                            db.execSQL("delete from MiAgenda where idexpositor=" + Integer.toString(exhibitor.IdExpositor));

                            check.setChecked(false);

                            dialogFinal.dismiss();
                        }
                    });

                    // Back or a tap outside cancels the dialog, which undoes the click's toggle.
                    dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Volvemos al estado anterior
                            check.setChecked(!check.isChecked());
                        }
                    });
                }

                // Each branch that reaches this line has assigned dialog; the early returns above
                // skip showing one.
                dialog.show();

            }
        });

        // Called after the handlers are wired; it fills the text and visibility from the restored
        // or passed-in exhibitor.
        showExhibitor(exhibitor);

        // Registro en analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Logs one select_content event each time this method runs. It carries the category
        // "Expositor", the exhibitor's commercial name and the content type "acceso".
        Bundle analytics = new Bundle();
        analytics.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Expositor");
        analytics.putString(FirebaseAnalytics.Param.ITEM_NAME, exhibitor.NombreComercial);
        analytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analytics);
    }

    /**
     * Inflates the layout, keeps each view and applies the Config visibility flags that do not
     * depend on the exhibitor; showExhibitor fills the views later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ficha_expositor, container, false);

        favoriteCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaFavorito);
        visitedCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaVisitado);
        agendaCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaAgendado);

        nameText = (TextView) rootView.findViewById(R.id.lblExpositorNombre);
        descriptionText = (TextView) rootView.findViewById(R.id.lblExpositorDescripcion);
        addressText = (TextView) rootView.findViewById(R.id.lblExpositorDireccion);
        postalCodeText = (TextView) rootView.findViewById(R.id.lblExpositorCodigoPostalLocalidad);
        provinceText = (TextView) rootView.findViewById(R.id.lblExpositorProvincia);
        countryText = (TextView) rootView.findViewById(R.id.lblExpositorPais);
        webText = (TextView) rootView.findViewById(R.id.lblExpositorWeb);
        emailText = (TextView) rootView.findViewById(R.id.lblExpositorEmail);
        phoneText = (TextView) rootView.findViewById(R.id.lblExpositorTelefono);
        pavilionText = (TextView) rootView.findViewById(R.id.lblExpositorPabellon);
        standText = (TextView) rootView.findViewById(R.id.lblExpositorStand);

        addressLayout = (LinearLayout) rootView.findViewById(R.id.llFichaExpositorDatosDireccion);
        networksLayout = (LinearLayout) rootView.findViewById(R.id.llFichaExpositorRedes);

        // Mostramos u ocultamos los campos según la configuración de expositores
        addressLayout.setVisibility(Config.MOSTRAS_DATOS_DIRECCION_EXPOSITOR ? View.VISIBLE : View.GONE);
        networksLayout.setVisibility(Config.MOSTRAS_DATOS_REDES_EXPOSITOR ? View.VISIBLE : View.GONE);

        facebookIcon = (ImageView) rootView.findViewById(R.id.ivFichaExpositorFacebook);
        twitterIcon = (ImageView) rootView.findViewById(R.id.ivFichaExpositorTwitter);
        linkedinIcon = (ImageView) rootView.findViewById(R.id.ivFichaExpositorLinkedin);

        // The stand and pavilion lines are hidden here by configuration. showExhibitor may also
        // hide the stand, but it never shows it again.
        if (!Config.MOSTRAR_STAND) {
            standText.setVisibility(View.GONE);
        }

        if (!Config.MOSTRAR_PABELLON) {
            pavilionText.setVisibility(View.GONE);
        }

        logoImage = (ImageView) rootView.findViewById(R.id.imgExpositorLogoFicha);

        return rootView;
    }

    /**
     * The exhibitor is written under "exhibitor" so that onActivityCreated can read it back after
     * a rebuild.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("test", "test");
        outState.putSerializable("exhibitor", exhibitor);
    }
}
