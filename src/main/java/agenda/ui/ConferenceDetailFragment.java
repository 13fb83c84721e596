/*
 * Shows one conference event and lets the user act on it. newInstance stores the event and an
 * optional title. onCreateView inflates the layout and caches its views and the image loader.
 * onActivityCreated then opens the database, restores the event if there is saved state, and calls
 * bindEvent, which needs all three to be ready. It then wires the explanation dialog, the agenda
 * checkbox and its dialog, an analytics event and the speakers child fragment. The menu opens the
 * comment, voting and floor-plan screens; SendRatingTask sends a rating over HTTP and stores it
 * locally when the reply is not an error.
 */
package agenda.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.EventosContacto;
import es.rentador.congresoaecc.model.ValoracionEvento;
import images.ImageLoader;
import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Detail screen for one event: binds its fields, manages rating, agenda entry and the explanation
 * dialog, and adds the speaker list. The event comes from newInstance, and from the saved state
 * when the system rebuilds the screen.
 */
public class ConferenceDetailFragment extends Fragment {
	/**
	 * Root of the inflated fragment_ficha_conferencia layout; every view field below is looked up
	 * inside it in onCreateView.
	 */
	private View rootView;
	private TextView lblNombre;
	private TextView lblDescripcion;
	private TextView lblFecha;
	private TextView lblHorario;
	private TextView lblUbicacion;
	private TextView lblTipo;
	private TextView lblPatrocinado;
	private TextView lblRotuloTipoAcceso;
	private TextView lblTipoAcceso;
	private ImageView imgLogo;
	private LinearLayout llValoracion;
	private TextView lblTextoValoracion;
	private RatingBar rtbValoracion;
	private Button btnEnviaValoracion;
	private Button btnUnirse;
	private CheckBox chkAgendado;
	private LinearLayout llPonentes;
	/**
	 * Created in onActivityCreated before bindEvent runs, because bindEvent, the agenda dialog and
	 * SendRatingTask all query or write through it.
	 */
	private DatabaseHelper databaseHelper;
	/**
	 * Set by newInstance or restored from the saved Bundle; bindEvent, the menu and the option
	 * handlers all read it, so it must be non-null before onActivityCreated.
	 */
	private Evento conferencia;
	/**
	 * Created in onCreateView and used by bindEvent to load the logo, so bindEvent must run after
	 * onCreateView.
	 */
	ImageLoader imageLoader;

	/**
	 * An empty string makes onCreateOptionsMenu fall back to the generic conferences title; it is
	 * saved and restored together with the event.
	 */
	private String title="";
	/**
	 * The event is assigned straight to the field rather than to fragment arguments, so after the
	 * system rebuilds the screen it comes back only through onSaveInstanceState. The title becomes
	 * the event type only when Config.TITULO_CONFERENCIAS_TIPO is set; otherwise it stays empty.
	 */
	public static ConferenceDetailFragment newInstance(Evento c) {
		ConferenceDetailFragment f = new ConferenceDetailFragment();
		f.conferencia =c;
		if(Config.TITULO_CONFERENCIAS_TIPO){
			f.title = c.Tipo;
		} 
		return f;
		
	}

	/**
	 * Name, description, times, place and type come from c, while the logo and rating section read
	 * the conferencia field; the only caller passes that same field, so both refer to one event.
	 */
	public void bindEvent(final Evento c) {

		String nombre= c.Nombre, descripcion = c.Descripcion;

		// With the English language setting the En fields replace the default name and
		// description; for any other language the default fields are shown.
		if (Config.idioma.equals("en")) {
			nombre = c.NombreEn;
			descripcion = c.DescripcionEn;
		}

		// An empty Url1 hides the join button. A value starting with http, in any letter case,
		// shows it and opens the link; any other value leaves the visibility the layout gives it.
		if(c.Url1.equals("")){
			btnUnirse.setVisibility(View.GONE);
		}else if(c.Url1.toLowerCase().startsWith("http")){
			btnUnirse.setVisibility(View.VISIBLE);
			btnUnirse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An exception while starting the view intent, for example when no app can
					// open the link, is caught and ignored, so the tap simply does nothing.
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.Url1));
						startActivity(intent);	
					}catch(Exception ex){
						
					}
					
				}
			});
		}

		lblNombre.setText(nombre);
		// The description is rendered as HTML, so tags in it become formatting instead of literal
		// text.
		lblDescripcion.setText(Html.fromHtml(descripcion));

		//formateamos la hora y la fecha

		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		// Times are printed in GMT, so a start stored as 09:30 GMT shows as 09:30 on any device;
		// start and end are placed on two lines in the schedule label.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		String horaInicio, horaFin;
		horaInicio = df.format(c.FechaInicio);
		horaFin = df.format(c.FechaFin);
		String horario = horaInicio + "\n" + horaFin;
		String fecha = new SimpleDateFormat("dd MMM", Locale.getDefault())
		.format(c.FechaInicio);

		lblFecha.setText(fecha);
		lblHorario.setText(horario);

		lblUbicacion.setText(c.Ubicacion);
		lblTipo.setText(c.Tipo);

		lblPatrocinado.setText(c.PatrocinadoPor);
		lblTipoAcceso.setText(c.TipoAcceso);

		// INVISIBLE keeps the logo's space in the layout. The Config check below runs afterwards,
		// so it hides even a logo that has just been loaded.
		if(!conferencia.UrlLogotipo.equals("")){
			String url = conferencia.UrlLogotipo;

			imageLoader.displayImage(url, imgLogo);
			imgLogo.setVisibility(View.VISIBLE);
		}else{
			imgLogo.setVisibility(View.INVISIBLE);			
		}

		if(!Config.MUESTRA_LOGO_CONFERENCIAS){
			imgLogo.setVisibility(View.INVISIBLE);		
		}

		//configuramos la valoración
		if (conferencia.TieneValoracion) {
			Date ahora = new Date();

			// The current time is moved by Config.GMT_OFFSET milliseconds before it is compared
			// with the rating window dates; the comment and voting checks in onOptionsItemSelected
			// use the same shift.
			Date ahoraGMT = new Date(ahora.getTime()+Config.GMT_OFFSET);

			// Before the window opens, the label shows the opening date and time in GMT, the bar
			// becomes read-only and the send button is hidden.
			if(conferencia.ValoracionInicio.after(ahoraGMT)){
				SimpleDateFormat fechaFormato = new SimpleDateFormat("dd MMM HH:mm");
				fechaFormato.setTimeZone(TimeZone.getTimeZone("GMT"));
				lblTextoValoracion.setText(getString(R.string.valoracion_fecha_inicio) +" "+ fechaFormato.format(conferencia.ValoracionInicio));
				rtbValoracion.setIsIndicator(true);
				btnEnviaValoracion.setVisibility(View.GONE);
			}

			// After the window closes, the average is shown rounded to one decimal: 3.76 gives
			// round(37.6) = 38, then 38 / 10 = 3.8, and the step size of 0.1 lets the bar show it.
			if(conferencia.ValoracionFin.before(ahoraGMT)){
				lblTextoValoracion.setText(R.string.valoracion_media);
				rtbValoracion.setStepSize(.1f);
				float media=(float)Math.round(conferencia.ValoracionMedia * 10) / 10;
				rtbValoracion.setRating(media);
				rtbValoracion.setIsIndicator(true);					
				btnEnviaValoracion.setVisibility(View.GONE);
			}else{
				// While the window has not closed, the first locally stored rating for this event,
				// if there is one, is shown so the user sees their earlier vote.
				List<ValoracionEvento> valoracion = databaseHelper.query(ValoracionEvento.class, " where idevent=" + conferencia.IdEvent, "");
				if (valoracion.size() > 0) {
					int valor= valoracion.get(0).Valor;
					rtbValoracion.setRating(valor);
				}
			}

			llValoracion.setVisibility(View.VISIBLE);
			// The listener is attached even when the button is hidden; it only fires when the
			// button is visible.
			btnEnviaValoracion.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Nothing is sent offline. The bar value is cast to int, so a half star is
					// dropped, for example 3.5 becomes 3.
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						RatingData r = new RatingData();
						r.eventId = conferencia.IdEvent;
						r.rating = (int) rtbValoracion.getRating();
						SendRatingTask u = new SendRatingTask(getActivity());
						// From Honeycomb on, the task runs on the thread pool so it does not wait
						// behind other AsyncTasks on the default serial executor.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							u.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									r);
						} else {
							u.execute(r);
						}

					} else {
						Toast.makeText(getActivity(),
								R.string.internet_requerido, Toast.LENGTH_LONG)
						.show();
					}
				}
			});
		} else {
			llValoracion.setVisibility(View.GONE);
		}

	}


	/**
	 * Runs after onCreateView, so the view fields already exist; databaseHelper is assigned before
	 * bindEvent because bindEvent queries it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(getActivity());

		// Rebuilt by the system (rotation, process restore): the event comes from the saved state.
		if (savedInstanceState != null) {
			this.conferencia = (Evento) savedInstanceState.getSerializable("conferencia");
			title = savedInstanceState.getString("title");
		}
		// This local copy shadows the field for the rest of the method and the listeners created
		// in it.
		Evento conferencia =this.conferencia;

		bindEvent(conferencia);

		//mostramos el cuadro de dialogo de explicación
		if (conferencia.TieneComentarios || conferencia.TieneCuestionario) {
			final SharedPreferences preferences = getActivity().getSharedPreferences(Config.PACKAGE, getActivity().MODE_PRIVATE);
			if (!preferences.getBoolean("no_mostrar_explicacion_conferencias", false)) {
				final Dialog dialogoExplicacion = new Dialog(getActivity());
				dialogoExplicacion.setTitle(R.string.opcion_conferencias);
				dialogoExplicacion
				.setContentView(R.layout.dialog_explica_conferencias);
				Button aceptar = (Button) dialogoExplicacion
				.findViewById(R.id.btnDialogoExplicaConferenciasAceptar);
				final CheckBox noMostrar = (CheckBox) dialogoExplicacion
				.findViewById(R.id.chkExplicaConferenciasNoMostrar);

				aceptar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The preference is written only when the box is ticked; commit writes it
						// synchronously before the dialog closes.
						if (noMostrar.isChecked()) {
							preferences.edit()
							.putBoolean("no_mostrar_explicacion_conferencias",
									true).commit();
						}

						dialogoExplicacion.dismiss();
					}
				});
				dialogoExplicacion.show();
			}
		}

		if(!Config.TIENE_AGENDA){
			//si no tiene agenda se oculta este elemento
			chkAgendado.setVisibility(View.GONE);
		}else{
			//Miramos si está marcado como en la agenda
			List<Long> l = databaseHelper.rawQueryScalars(Long.class, "select fechahora from Miagenda where idevent="+conferencia.IdEvent);
			if (l.size() > 0) {
				chkAgendado.setChecked(true);
			}

			// The CheckBox has already toggled itself when this runs. Accept forces it checked,
			// delete forces it unchecked, and cancelling toggles it back; dismiss() does not fire
			// the cancel listener.
			chkAgendado.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final CheckBox chk = (CheckBox) v;
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.dialog_cita);
					dialog.setTitle(getString(R.string.guardar_en_mi_agenda));
					final Spinner spnDias = (Spinner) dialog
							.findViewById(R.id.spnDialogoDias);
					final TimePicker tpHora = (TimePicker) dialog
							.findViewById(R.id.tpDialogoHora);
					final CheckBox google = (CheckBox) dialog
							.findViewById(R.id.chkDialogoAddCalendar);
					Button aceptar = (Button) dialog
							.findViewById(R.id.btnDialogoAceptar);
					Button eliminar = (Button) dialog
							.findViewById(R.id.btnDialogoEliminar);

					// The calendar option is shown only on API 14 and later, where
					// CalendarContract is available.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						google.setVisibility(View.VISIBLE);
					}

					// preparamos los dias
					List<String> diasStr = NetworkUtils.getDayLabels(
							"dd MMMM");
					// Spinner positions are used as indexes into dias, so both lists must hold the
					// same days in the same order.
					final List<Date> dias = NetworkUtils.getDays();

					// The themed context comes from the action bar, which requires the host
					// activity to be a MainActivity.
					Context context = ((MainActivity) getActivity()).getSupportActionBar().getThemedContext();
					spnDias.setAdapter(new ArrayAdapter(context,R.layout.simple_dropdown_item_1line, diasStr));
					tpHora.setIs24HourView(true);

					// por defecto seleccionamos la hora y el día del evento y
					// mostramos
					int diaSeleccionado = 0;
					final Calendar calFecha = Calendar.getInstance();
					calFecha.setTime(conferencia.FechaInicio);
					// The default zone's offset is taken in whole hours and subtracted from the
					// local hour to get the GMT hour that bindEvent shows. At GMT+2, a 09:30 GMT
					// start is 11:30 locally, the offset is 2, and the picker shows 9:30.
					long diferenciaGMT = TimeZone.getDefault().getOffset(
							calFecha.getTimeInMillis()) / 1000 / 60 / 60;
					tpHora.setCurrentHour(calFecha.get(Calendar.HOUR_OF_DAY)
							- ((int) diferenciaGMT));

					tpHora.setCurrentMinute(calFecha.get(Calendar.MINUTE));

					// Days are matched by day of year only; if several match, the last one wins,
					// and with no match the first day stays selected.
					for (int c = 0; c < dias.size(); c++) {
						Calendar calendario = Calendar.getInstance();
						calendario.setTime(dias.get(c));
						if (calFecha.get(Calendar.DAY_OF_YEAR) == calendario
								.get(Calendar.DAY_OF_YEAR)) {
							diaSeleccionado = c;
						}
					}
					spnDias.setSelection(diaSeleccionado);

					// miramos si ha sido guardado en posteriores ocasiones para
					// mostrar los datos guardados
					List<Long> l = databaseHelper
							.rawQueryScalars(Long.class,
									"select fechahora from Miagenda where idevent="
											
									+ conferencia.IdEvent);
					// A saved entry replaces the defaults. Its hour is read in the local zone with
					// no offset, because the accept handler stores a local-zone time.
					if (l.size() > 0) {
						Long milis = l.get(0);
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date(milis));

						for (int c = 0; c < dias.size(); c++) {
							Calendar calendario = Calendar.getInstance();
							calendario.setTime(dias.get(c));
							if (cal.get(Calendar.DAY_OF_YEAR) == calendario
									.get(Calendar.DAY_OF_YEAR)) {
								diaSeleccionado = c;
							}
						}
						spnDias.setSelection(diaSeleccionado);

						tpHora.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
						tpHora.setCurrentMinute(cal.get(Calendar.MINUTE));
					}

					aceptar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// The stored time is the selected day with the picker's hour and
							// minute set in the local zone; the other fields of that day's Date,
							// such as seconds, stay as they were.
							Date fecha = dias.get(spnDias
									.getSelectedItemPosition());
							Calendar calendario = Calendar.getInstance();
							calendario.setTime(fecha);
							calendario.set(Calendar.HOUR_OF_DAY, tpHora.getCurrentHour());

							calendario.set(Calendar.MINUTE, tpHora.getCurrentMinute());

							SQLiteDatabase sql = databaseHelper.getDatabase();
							// borramos la información anterior
							sql.execSQL("delete from MiAgenda where idevent="
									+ Integer.toString(conferencia.IdEvent));
							// insertamos la nueva información
							sql.execSQL("insert into MiAgenda (idevent,FechaHora) values ("
									+ Integer.toString(conferencia.IdEvent)
									+ ","
									+ calendario.getTime().getTime()
									+ ")");

							// The calendar entry gets the same begin and end time. If no app
							// handles the intent, a toast is shown, but the local row has already
							// been saved.
							if (google.isChecked()) {
								try {

									Intent intent = new Intent(
											Intent.ACTION_INSERT)
											.setData(android.provider.CalendarContract.Events.CONTENT_URI)
											.putExtra(
													CalendarContract.EXTRA_EVENT_BEGIN_TIME,
													calendario
															.getTimeInMillis())
											.putExtra(
													CalendarContract.EXTRA_EVENT_END_TIME,
													calendario
															.getTimeInMillis())
											.putExtra(
													CalendarContract.Events.TITLE,
													conferencia.Nombre)
											.putExtra(
													CalendarContract.Events.EVENT_LOCATION,
													getString(R.string.evento_nombre));

									startActivity(intent);

								} catch (Exception ex) {
									Toast.makeText(
											getActivity(),
											getString(R.string.error_abrir_google_calendar),
											Toast.LENGTH_SHORT).show();
								}

							}

							// The box is forced to checked because the click may have unchecked a
							// box that was already checked before the user saved again.
							dialog.dismiss();
							chk.setChecked(true);

						}
					});

					eliminar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// borramos la información anterior
							SQLiteDatabase sql = databaseHelper
									.getDatabase();
							sql.execSQL("delete from MiAgenda where idevent="
									+ Integer.toString(conferencia.IdEvent));
							chk.setChecked(false);

							dialog.dismiss();
						}
					});

					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or a tap outside the dialog cancels it, which undoes the toggle
							// the click made, so the box keeps its earlier state.
							chk.setChecked(!chk.isChecked());
						}
					});

					// mostramos el dialog
					dialog.show();
				}
			});
		}

		// estadísticas firebase
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		// An analytics SELECT_CONTENT event is logged with the event name each time the detail
		// screen is set up.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"Conferencia");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,conferencia.Nombre);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"acceso");		
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
		bundle);

		// si tiene ponentes asignados los mostramos
		List<EventosContacto> asociaciones = databaseHelper
				.query(EventosContacto.class, " where idtipo<>4 and idevento=" + conferencia.IdEvent, "");
		if (asociaciones.size() > 0) {
			llPonentes.setVisibility(View.VISIBLE);

			SpeakerListFragment frgListaPonente = SpeakerListFragment.forEvent(conferencia.IdEvent);

			getChildFragmentManager().beginTransaction()
			.replace(R.id.fichaConferenciaPonentesContainer, frgListaPonente).commit();
		} else {
			llPonentes.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// Clearing first removes items added earlier, so only this screen's menu is shown.
		menu.clear();
		inflater.inflate(R.menu.ficha_conferencia, menu);
		if(title.equals("")){
			title= getString(R.string.opcion_conferencias);
		}	
		
		((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
				

		// The floor-plan item is hidden when the event has no location or the feature is turned
		// off in Config.
		if (this.conferencia.Ubicacion.equals("") == true || !Config.TIENE_BOTON_PLANO_CONFERENCIAS){
			menu.findItem(R.id.FichaConferenciaPlano).setVisible(false);
		}
		
		if(!this.conferencia.TieneComentarios){
			menu.findItem(R.id.FichaConferenciaComentario).setVisible(false);
		}
		
		if(!this.conferencia.TieneCuestionario){
			menu.findItem(R.id.FichaConferenciaVotacion).setVisible(false);
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//we now create the layout
		rootView = inflater.inflate(R.layout.fragment_ficha_conferencia, container, false);

		lblNombre = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaNombre);
		lblDescripcion = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaDescripcion);
		lblFecha = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaFecha);
		lblHorario = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaHorario);
		lblUbicacion = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaUbicacion);
		lblTipo = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaTipo);

		lblPatrocinado = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaPatrocinado);
		lblRotuloTipoAcceso = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaTipoAccesoRotulo);
		lblTipoAcceso = (TextView) rootView
				.findViewById(R.id.lblFichaConferenciaTipoAcceso);
		// The access-type label and value are shown together or hidden together, depending on
		// Config.TIENE_CONFERENCIA_TIPO_PASE.
		if(!Config.TIENE_CONFERENCIA_TIPO_PASE){
			lblRotuloTipoAcceso.setVisibility(View.GONE);
			lblTipoAcceso.setVisibility(View.GONE);
		}else{
			lblRotuloTipoAcceso.setVisibility(View.VISIBLE);
			lblTipoAcceso.setVisibility(View.VISIBLE);
		}

		llPonentes = (LinearLayout) rootView
				.findViewById(R.id.llFichaConferenciaPonentes);

		chkAgendado = (CheckBox) rootView
				.findViewById(R.id.chkFichaConferenciaAgendado);

		imgLogo = (ImageView) rootView
				.findViewById(R.id.imgConferenciaLogoFicha);

		//valoraciones
		llValoracion = (LinearLayout) rootView
				.findViewById(R.id.llValoracion);

		lblTextoValoracion = (TextView) rootView
				.findViewById(R.id.lblValoraConferencia);
		rtbValoracion = (RatingBar) rootView.findViewById(R.id.rtbConferencia);
		btnEnviaValoracion = (Button) rootView
				.findViewById(R.id.btnEnviaValoracionConferencia);
		
		//boton unirse
		btnUnirse = (Button) rootView
				.findViewById(R.id.btnFichaConferenciaUnirse);
		
		imageLoader = new ImageLoader(getActivity());

		// When this hides the agenda checkbox, onActivityCreated never shows it again; it only
		// hides it when there is no agenda or wires it up.
		if (Config.AGENDA_EXPOSITORES == true) {
			chkAgendado.setVisibility(View.GONE);
		}

		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu action is allowed only between its start and end dates, compared with the same
		// GMT-shifted current time used by bindEvent.
		Date ahoraGMT = new Date(new Date().getTime() + Config.GMT_OFFSET);
		final Dialog newFragment;
		switch(item.getItemId()){		
		case R.id.FichaConferenciaComentario:
		if (this.conferencia.ComentariosInicio.after(ahoraGMT)
				|| this.conferencia.ComentariosFin.before(ahoraGMT)) {
			Toast.makeText(getActivity(),
					R.string.comentarios_disponibles_hora,
					Toast.LENGTH_LONG).show();
		} else {
			newFragment = new CommentDialog(getActivity(),conferencia.IdEvent);
			newFragment.setTitle(R.string.envia_comentario);
			newFragment.show();
		}
		return super.onOptionsItemSelected(item);			
		case R.id.FichaConferenciaVotacion:
			if (this.conferencia.CuestionarioInicio.after(ahoraGMT)
					|| this.conferencia.CuestionarioFin.before(ahoraGMT)) {
				Toast.makeText(getActivity(),
						R.string.votaciones_disponibles_hora,
						Toast.LENGTH_LONG).show();
			} else {
				// The voting page is added on top of the container with a back-stack entry, so
				// Back removes it and returns to this screen.
				WebViewFragment web = WebViewFragment.newInstanceWithTitle(Config.app.URLVotacion, true, "", getString(R.string.votaciones));
				web.allowBackNavigation = false;
				
				getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, web,"votacion")
				.addToBackStack("votacion")
				.commit();
			}
			return super.onOptionsItemSelected(item);
		case R.id.FichaConferenciaPlano:
			
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			
			// The floor plan opens for the event's location with -1 as its first argument; like
			// the voting page, it goes on the back stack.
			FloorPlanFragment mapfragmen = FloorPlanFragment.newInstance(-1, conferencia.Ubicacion);
			
			fragmentManager.beginTransaction()
	        .add(R.id.container, mapfragmen, "planoconferencia")
	        .addToBackStack("planoconferencia")
	        .commit();
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("test","test");
        // The event and title are stored under the keys that onActivityCreated reads back when the
        // screen is rebuilt.
        outState.putSerializable("conferencia", conferencia);
        outState.putString("title", title);
    }
	

	/**
	 * Carries the event id and rating to the background thread, and the server reply back to
	 * onPostExecute.
	 */
	class RatingData {
		public String response;
		public int eventId;
		public int rating;
	}

	/**
	 * Inner, not static, so onPostExecute can use the fragment's databaseHelper to store a
	 * successful rating.
	 */
	class SendRatingTask extends AsyncTask<RatingData, Void, RatingData> {
		private Context context;
		private String registrationKey = "registration_id";

		SendRatingTask(Context context) {
			this.context = context;
		}

		@Override
		protected RatingData doInBackground(RatingData... params) {
			// buscamos el deviceid para enviarlo junto con la valoración
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"GCM", Context.MODE_PRIVATE);
			// The device id is read from the GCM preferences; it is an empty string if none has
			// been saved.
			String deviceId = sharedPreferences.getString(registrationKey, "");

			String url = "https://services.example/ivent/EnviaValoracion/YOUR_APP_KEY/";
			url += "?tabla=event";
			url += "&idRegistro=" + params[0].eventId;
			url += "&deviceid=" + deviceId;
			url += "&valor=" + params[0].rating;

			// getJson returns the response body, or an empty string if the request fails.
			String response = HttpUtils.getJson(url);

			params[0].response = response;

			return params[0];
		}

		@Override
		protected void onPostExecute(RatingData result) {
			// A reply starting with err shows an error toast. Any other reply replaces the local
			// rating row, delete then insert, which bindEvent reads the next time the screen
			// opens.
			if(result.response.startsWith("err")){
				Toast.makeText(context, R.string.error_envio, Toast.LENGTH_LONG).show();
			}else{
				databaseHelper.getWritableDatabase().execSQL("delete from valoracionevento  where idevent="+result.eventId);
				databaseHelper.getWritableDatabase().execSQL("insert into valoracionevento (idevent,valor)  values("+result.eventId+","+result.rating+")");
				Toast.makeText(context, R.string.envio_correcto, Toast.LENGTH_SHORT).show();
			}
		}
	}


}
