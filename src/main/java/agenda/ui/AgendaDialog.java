/*
 * Lets the user request an appointment slot from a dialog. onCreate loads the first stored Agenda
 * and each offered day's stored appointments, then fills a day spinner and an hour spinner;
 * buildTimeSlots rebuilds the hour slots whenever the day changes. On accept, onClick checks the
 * network, the start time and the notes before starting SaveAppointmentTask. That task reads the
 * same spinners, sends the request off the UI thread, stores the returned Cita and notifies
 * AgendaSavedListener. The days list, its labels and the per-day appointment lists are all indexed
 * by the same spinner position.
 */
package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Agenda;
import es.rentador.congresoaecc.model.Cita;

import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaDialog
  extends Dialog
  implements View.OnClickListener
{
  private Button acceptButton;
  /**
   * First row of the Agenda table; its AgendaDesde, AgendaHasta and Intervalo bound every day's
   * slots and set the requested duration.
   */
  private Agenda agenda;
  private Button cancelButton;
  private Context context;
  private Spinner daySpinner;
  /**
   * The day spinner's selected id is used directly as an index into this list, which holds because
   * ArrayAdapter reports positions as ids.
   */
  private List<Date> days;
  private Spinner hourSpinner;
  /**
   * Must be set before a save succeeds, since onPostExecute calls it directly.
   */
  private AgendaSavedListener listener;
  private EditText notesField;
  private ProgressBar progressBar;
  /**
   * Sent as idcuenta with the appointment request.
   */
  private int userAccountId;
  
  public AgendaDialog(Context context, int userAccountId)
  {
    super(context);
    this.context = context;
    this.userAccountId = userAccountId;
  }
  
  public void setListener(AgendaSavedListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.btnDialogoAgendaAceptar:
    {
      Toast toast;
      // Checks run in order: network, then slot not in the past, then notes length. Each failure
      // builds its own toast for the shared show call below.
      if (!NetworkUtils.isNetworkAvailable(context))
      {
        toast = Toast.makeText(context, context.getString(R.string.internet_requerido), Toast.LENGTH_LONG);
      }
      else
      {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The selected day plus the slot's HH:mm is rebuilt the same way in onPreExecute, so the
        // check and the request use one start instant; for "10:30", hour is 10 and minute is 30.
        calendar.setTime(days.get((int)daySpinner.getSelectedItemId()));
        String text = ((TimeSlot)hourSpinner.getSelectedItem()).text;
        int hour = Integer.parseInt(text.split(":")[0]);
        int minute = Integer.parseInt(text.split(":")[1]);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A slot earlier than the current time reported by NetworkUtils is refused.
        if (calendar.getTimeInMillis() < NetworkUtils.getCurrentTime())
        {
          toast = Toast.makeText(context, R.string.fecha_menor_ahora, Toast.LENGTH_LONG);
        }
        else
        {
          // notes must have at least 10 characters
          if (notesField.getText().toString().trim().length() >= 10)
          {
            new SaveAppointmentTask().execute();
            // Breaking here skips the shared toast.show, since no toast is built on the path that
            // starts the save.
            break;
          }
          toast = Toast.makeText(context, context.getString(R.string.introduzca_n_caracteres, 10), Toast.LENGTH_LONG);
        }
      }
      toast.show();
      break;
    }
    case R.id.btnDialogoAgendaCancelar:
      cancel();
      break;
    default:
      break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_cita_agenda);
    acceptButton = ((Button)findViewById(R.id.btnDialogoAgendaAceptar));
    cancelButton = ((Button)findViewById(R.id.btnDialogoAgendaCancelar));
    progressBar = ((ProgressBar)findViewById(R.id.pbDialogoAgenda));
    notesField = ((EditText)findViewById(R.id.txtDialogoAgendaNotas));
    acceptButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    daySpinner = ((Spinner)findViewById(R.id.spnDialogoAgendaDias));
    hourSpinner = ((Spinner)findViewById(R.id.spnDialogoAgendaHora));
    DatabaseHelper databaseHelper = new DatabaseHelper(context);
    databaseHelper.open();
    // Empty where and order strings fetch every Agenda row and only the first is used. With none,
    // the dialog shows an error and closes before any spinner is filled.
    List<Agenda> agendas = databaseHelper.query(Agenda.class, "", "");
    if (agendas.size() == 0)
    {
      Toast.makeText(context, context.getString(R.string.error_configuracion_agenda), Toast.LENGTH_LONG).show();
      dismiss();
      return;
    }
    agenda = agendas.get(0);
    List<String> dayLabels = NetworkUtils.getDayLabels("dd MMMM");
    days = NetworkUtils.getDays();
    // appointments of each day, from its midnight to the next 24 hours
    final List<List<Cita>> appointmentsByDay = new ArrayList<>();
    for (Date day : days)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(day);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      long midnight = calendar.getTimeInMillis();
      // The window is spliced into the where clause as epoch milliseconds, and between includes
      // both ends.
      appointmentsByDay.add(databaseHelper.query(Cita.class, " where inicio between " + midnight + " and " + (DateUtils.DAY_IN_MILLIS + midnight), " order by inicio "));
    }
    // Slots for the first day fill the hour spinner at start. The same list object goes to
    // SlotAdapter, so the listener below can refill it in place.
    final List<TimeSlot> slots = buildTimeSlots(days.get(0), appointmentsByDay.get(0), agenda.AgendaDesde, agenda.AgendaHasta, agenda.Intervalo);
    // The context must be a MainActivity, whose action bar's themed context styles both spinners.
    Context themedContext = ((MainActivity)context).getSupportActionBar().getThemedContext();
    ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(themedContext, R.layout.simple_dropdown_item_1line, dayLabels);
    daySpinner.setAdapter(dayAdapter);
    final SlotAdapter slotAdapter = new SlotAdapter(themedContext, R.layout.simple_dropdown_item_1line, slots);
    hourSpinner.setAdapter(slotAdapter);
    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Clearing and refilling the shared list, then notifying, updates the hour spinner without
        // swapping adapters; position indexes days and appointmentsByDay alike.
        slots.clear();
        List<TimeSlot> daySlots = buildTimeSlots(days.get(position), appointmentsByDay.get(position), agenda.AgendaDesde, agenda.AgendaHasta, agenda.Intervalo);
        slots.addAll(daySlots);
        slotAdapter.notifyDataSetChanged();
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
  }
  
  /**
   * Builds the day's slots from the agenda's start time up to, but not including, its end time,
   * stepping by intervalMinutes; for 09:00 to 11:00 every 30 minutes it yields 09:00, 09:30, 10:00
   * and 10:30. Only the hour and minute of from and to are used, placed on day. intervalMinutes
   * must be positive or the loop never advances.
   */
  List<TimeSlot> buildTimeSlots(Date day, List<Cita> appointments, Date from, Date to, int intervalMinutes)
  {
    List<TimeSlot> slots = new ArrayList<>();
    Calendar start = Calendar.getInstance();
    start.setTime(day);
    Calendar fromTime = Calendar.getInstance();
    fromTime.setTime(from);
    start.set(Calendar.HOUR_OF_DAY, fromTime.get(Calendar.HOUR_OF_DAY));
    start.set(Calendar.MINUTE, fromTime.get(Calendar.MINUTE));
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    Calendar toTime = Calendar.getInstance();
    toTime.setTime(to);
    // When the end value falls on the same day of the year as this day, it is capped at
    // Config.FECHA_EVENTO_FIN, so that day can close earlier than the agenda's usual end.
    if (toTime.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)) {
      toTime.setTimeInMillis(Math.min(to.getTime(), Config.FECHA_EVENTO_FIN.getTime()));
    }
    Calendar end = Calendar.getInstance();
    end.setTime(day);
    end.set(Calendar.HOUR_OF_DAY, toTime.get(Calendar.HOUR_OF_DAY));
    end.set(Calendar.MINUTE, toTime.get(Calendar.MINUTE));
    end.set(Calendar.SECOND, 0);
    end.set(Calendar.MILLISECOND, 0);
    long time = start.getTimeInMillis();
    long endTime = end.getTimeInMillis();
    while (time < endTime)
    {
      SimpleDateFormat format = new SimpleDateFormat("HH:mm");
      // Labels are formatted in GMT, and appointments are matched by that same HH:mm label, not by
      // exact instant.
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      String text = format.format(new Date(time));
      // Slots start in the accepted color. A matching appointment with Estado 1 turns the slot to
      // the rejected color and Estado 0 to pending; other states leave it unchanged, and the last
      // match wins.
      int color = context.getResources().getColor(R.color.CitaAceptada);
      for (Cita cita : appointments)
      {
        if (format.format(cita.Inicio).equals(text)) {
          if (cita.Estado == 1) {
            color = context.getResources().getColor(R.color.CitaRechazada);
          } else if (cita.Estado == 0) {
            color = context.getResources().getColor(R.color.CitaPendiente);
          }
        }
      }
      slots.add(new TimeSlot(text, color));
      time += intervalMinutes * 60 * 1000;
    }
    return slots;
  }
  
  /**
   * onPreExecute gathers the inputs on the UI thread, doInBackground calls the web service and
   * stores the reply, and onPostExecute reports the outcome.
   */
  class SaveAppointmentTask
    extends AsyncTask<Void, Void, String>
  {
    String email;
    int duration;
    long horainicio;
    String notas;
    String passext = "";
    String appCode;
    
    SaveAppointmentTask() {}
    
    @Override
    protected String doInBackground(Void... params)
    {
      // Only email, password and notes are URI-encoded; the other values are numbers or
      // Config.rentadorCode as it stands.
      String response = HttpUtils.getJson(Config.WS_PIDE_CITA + "?email=" + email + "&xeriacode=" + appCode + "&idcuenta=" + userAccountId + "&horainicio=" + horainicio + "&duracion=" + duration + "&notas=" + notas + "&passext=" + passext);
      // An empty reply, or one starting with "error", counts as a failure before any parsing.
      if ((response.equals("")) || (response.startsWith("error"))) {
        return "error";
      }
      DatabaseHelper databaseHelper = new DatabaseHelper(context);
      databaseHelper.open();
      JSONObject json;
      try
      {
        json = new JSONObject(response);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        return "error";
      }
      Cita cita = DatabaseHelper.fromJson(Cita.class, json);
      try
      {
        // The parsed Cita is saved keyed on its IdCita field, found by reflection; if that lookup
        // fails, the method falls through to "error".
        databaseHelper.save(cita, Cita.class.getField("IdCita"));
        return "ok";
      }
      catch (NoSuchFieldException e)
      {
        e.printStackTrace();
      }
      return "error";
    }
    
    @Override
    protected void onPostExecute(String result)
    {
      progressBar.setVisibility(View.GONE);
      // On success the dialog is dismissed before the listener is called. On failure accept is
      // re-enabled so the user can retry with the same inputs.
      if (!result.startsWith("error"))
      {
        Toast.makeText(context, context.getString(R.string.ok_peticion_cita), Toast.LENGTH_LONG).show();
        dismiss();
        listener.onSaved();
        return;
      }
      Toast.makeText(context, context.getString(R.string.error_peticion_cita), Toast.LENGTH_LONG).show();
      acceptButton.setEnabled(true);
    }
    
    @Override
    protected void onPreExecute()
    {
      progressBar.setVisibility(View.VISIBLE);
      // Disabling accept keeps a second task from starting while this one runs.
      acceptButton.setEnabled(false);
      appCode = Config.rentadorCode;
      email = Uri.encode(Config.email);
      passext = Uri.encode(Config.password);
      // Duration is the agenda interval, so a request always spans exactly one slot.
      duration = agenda.Intervalo;
      notas = Uri.encode(notesField.getText().toString());
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
      calendar.setTime(days.get((int)daySpinner.getSelectedItemId()));
      TimeSlot slot = (TimeSlot)hourSpinner.getSelectedItem();
      int hour = Integer.parseInt(slot.text.split(":")[0]);
      int minute = Integer.parseInt(slot.text.split(":")[1]);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      horainicio = calendar.getTimeInMillis();
    }
  }
  
  /**
   * Shows each slot's text in its color in both the closed and the dropdown view. It holds the
   * same list that the day listener refills.
   */
  class SlotAdapter
    extends ArrayAdapter<TimeSlot>
  {
    private int layoutResId;
    private List<TimeSlot> slots;
    
    SlotAdapter(Context context, int layoutResId, List<TimeSlot> slots)
    {
      super(context, layoutResId, slots);
      this.layoutResId = layoutResId;
      this.slots = slots;
    }
    
    public View createItemView(int position, View convertView, ViewGroup parent)
    {
      // A new view is inflated on every call and convertView is not reused; the layout must
      // contain android.R.id.text1.
      TextView textView = (TextView)AgendaDialog.this.getLayoutInflater().inflate(layoutResId, parent, false).findViewById(android.R.id.text1);
      textView.setText(slots.get(position).text);
      textView.setTextColor(slots.get(position).color);
      return textView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return createItemView(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return createItemView(position, convertView, parent);
    }
  }
  
  /**
   * text is HH:mm as produced by buildTimeSlots and parsed back by splitting on the colon; color
   * is a resolved color value, not a resource id.
   */
  class TimeSlot
  {
    public int color;
    public String text;
    
    TimeSlot(String text, int color)
    {
      this.text = text;
      this.color = color;
    }
  }
  
  /**
   * Called after a successful save, once the dialog has been dismissed.
   */
  public interface AgendaSavedListener
  {
    void onSaved();
  }
}
