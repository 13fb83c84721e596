package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
  private Agenda agenda;
  private Button cancelButton;
  private Context context;
  private Spinner daySpinner;
  private List<Date> days;
  private Spinner hourSpinner;
  private AgendaDialog.AgendaSavedListener listener;
  private EditText notesField;
  private ProgressBar progressBar;
  private int userAccountId;
  
  public AgendaDialog(Context paramContext, int paramInt)
  {
    super(paramContext);
    this.context = null;
    this.context = paramContext;
    this.userAccountId = paramInt;
  }
  
  public void setListener(AgendaDialog.AgendaSavedListener paramAgendaSavedListener)
  {
    listener = paramAgendaSavedListener;
  }
  
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.btnDialogoAgendaAceptar:
    {
      Toast localToast;
      if (!NetworkUtils.isNetworkAvailable(context))
      {
        localToast = Toast.makeText(context, context.getString(R.string.internet_requerido), Toast.LENGTH_LONG);
      }
      else
      {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        localCalendar.setTime(days.get((int)daySpinner.getSelectedItemId()));
        String localText = ((AgendaDialog.TimeSlot)hourSpinner.getSelectedItem()).text;
        int i = Integer.parseInt(localText.split(":")[0]);
        int j = Integer.parseInt(localText.split(":")[1]);
        localCalendar.set(Calendar.HOUR_OF_DAY, i);
        localCalendar.set(Calendar.MINUTE, j);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);
        if (localCalendar.getTimeInMillis() < NetworkUtils.getCurrentTime())
        {
          localToast = Toast.makeText(context, R.string.fecha_menor_ahora, Toast.LENGTH_LONG);
        }
        else
        {
          // notes must have at least 10 characters
          if (notesField.getText().toString().trim().length() >= 10)
          {
            new SaveAppointmentTask().execute(new Void[0]);
            break;
          }
          localToast = Toast.makeText(context, context.getString(R.string.introduzca_n_caracteres, Integer.valueOf(10)), Toast.LENGTH_LONG);
        }
      }
      localToast.show();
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
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.dialog_cita_agenda);
    acceptButton = ((Button)findViewById(R.id.btnDialogoAgendaAceptar));
    cancelButton = ((Button)findViewById(R.id.btnDialogoAgendaCancelar));
    progressBar = ((ProgressBar)findViewById(R.id.pbDialogoAgenda));
    notesField = ((EditText)findViewById(R.id.txtDialogoAgendaNotas));
    acceptButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    daySpinner = ((Spinner)findViewById(R.id.spnDialogoAgendaDias));
    hourSpinner = ((Spinner)findViewById(R.id.spnDialogoAgendaHora));
    DatabaseHelper localDatabaseHelper = new DatabaseHelper(context);
    localDatabaseHelper.open();
    List localAgendas = localDatabaseHelper.query(Agenda.class, "", "");
    if (localAgendas.size() == 0)
    {
      Context localContext = context;
      Toast.makeText(localContext, localContext.getString(R.string.error_configuracion_agenda), Toast.LENGTH_LONG).show();
      dismiss();
      return;
    }
    agenda = ((Agenda)localAgendas.get(0));
    List localDayLabels = NetworkUtils.getDayLabels("dd MMMM");
    days = NetworkUtils.getDays();
    // appointments of each day, from its midnight to the next 24 hours
    final List appointmentsByDay = new ArrayList();
    for (Date localDate : days)
    {
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTime(localDate);
      localCalendar.set(Calendar.HOUR_OF_DAY, 0);
      localCalendar.set(Calendar.MINUTE, 0);
      localCalendar.set(Calendar.SECOND, 0);
      long l = localCalendar.getTimeInMillis();
      appointmentsByDay.add(localDatabaseHelper.query(Cita.class, " where inicio between " + l + " and " + (86400000L + l), " order by inicio "));
    }
    final List<AgendaDialog.TimeSlot> slots = buildTimeSlots(days.get(0), (List)appointmentsByDay.get(0), agenda.AgendaDesde, agenda.AgendaHasta, agenda.Intervalo);
    Context localContext = ((MainActivity)context).getSupportActionBar().getThemedContext();
    ArrayAdapter dayAdapter = new ArrayAdapter(localContext, R.layout.simple_dropdown_item_1line, localDayLabels);
    daySpinner.setAdapter(dayAdapter);
    final SlotAdapter slotAdapter = new SlotAdapter(localContext, R.layout.simple_dropdown_item_1line, slots);
    hourSpinner.setAdapter(slotAdapter);
    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        slots.clear();
        List<AgendaDialog.TimeSlot> localSlots = buildTimeSlots((Date)days.get(paramAnonymousInt), (List)appointmentsByDay.get(paramAnonymousInt), agenda.AgendaDesde, agenda.AgendaHasta, agenda.Intervalo);
        slots.addAll(localSlots);
        slotAdapter.notifyDataSetChanged();
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView) {}
    });
  }
  
  List<AgendaDialog.TimeSlot> buildTimeSlots(Date paramDate, List<Cita> paramList, Date paramDate1, Date paramDate2, int paramInt)
  {
    List<AgendaDialog.TimeSlot> localSlots = new ArrayList<>();
    Calendar localStart = Calendar.getInstance();
    localStart.setTime(paramDate);
    Calendar localFrom = Calendar.getInstance();
    localFrom.setTime(paramDate1);
    localStart.set(Calendar.HOUR_OF_DAY, localFrom.get(Calendar.HOUR_OF_DAY));
    localStart.set(Calendar.MINUTE, localFrom.get(Calendar.MINUTE));
    localStart.set(Calendar.SECOND, 0);
    localStart.set(14, 0);
    Calendar localTo = Calendar.getInstance();
    localTo.setTime(paramDate2);
    if (localTo.get(Calendar.DAY_OF_YEAR) == localStart.get(Calendar.DAY_OF_YEAR)) {
      localTo.setTimeInMillis(Math.min(paramDate2.getTime(), Config.FECHA_EVENTO_FIN.getTime()));
    }
    Calendar localEnd = Calendar.getInstance();
    localEnd.setTime(paramDate);
    localEnd.set(11, localTo.get(Calendar.HOUR_OF_DAY));
    localEnd.set(12, localTo.get(Calendar.MINUTE));
    localEnd.set(13, 0);
    localEnd.set(14, 0);
    long l1 = localStart.getTimeInMillis();
    long l2 = localEnd.getTimeInMillis();
    while (l1 < l2)
    {
      SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm");
      localFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      String localText = localFormat.format(new Date(l1));
      int localColor = context.getResources().getColor(R.color.CitaAceptada);
      for (Cita localCita : paramList)
      {
        if (localFormat.format(localCita.Inicio).equals(localText)) {
          if (localCita.Estado == 1) {
            localColor = context.getResources().getColor(R.color.CitaRechazada);
          } else if (localCita.Estado == 0) {
            localColor = context.getResources().getColor(R.color.CitaPendiente);
          }
        }
      }
      localSlots.add(new AgendaDialog.TimeSlot(localText, localColor));
      l1 += (long)(paramInt * 60 * 1000);
    }
    return localSlots;
  }
  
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
    protected String doInBackground(Void... paramVarArgs)
    {
      String localResponse = HttpUtils.getJson(Config.WS_PIDE_CITA + "?email=" + email + "&xeriacode=" + appCode + "&idcuenta=" + userAccountId + "&horainicio=" + horainicio + "&duracion=" + duration + "&notas=" + notas + "&passext=" + passext);
      if ((localResponse.equals("")) || (localResponse.startsWith("error"))) {
        return "error";
      }
      DatabaseHelper localDatabaseHelper = new DatabaseHelper(context);
      localDatabaseHelper.open();
      JSONObject localJSONObject;
      try
      {
        localJSONObject = new JSONObject(localResponse);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        return "error";
      }
      Cita localCita = DatabaseHelper.fromJson(Cita.class, localJSONObject);
      try
      {
        localDatabaseHelper.save(localCita, Cita.class.getField("IdCita"));
        return "ok";
      }
      catch (NoSuchFieldException localNoSuchFieldException)
      {
        localNoSuchFieldException.printStackTrace();
      }
      return "error";
    }
    
    @Override
    protected void onPostExecute(String paramString)
    {
      progressBar.setVisibility(8);
      if (!paramString.startsWith("error"))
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
      progressBar.setVisibility(0);
      acceptButton.setEnabled(false);
      appCode = Config.rentadorCode;
      email = Uri.encode(Config.email);
      passext = Uri.encode(Config.password);
      duration = agenda.Intervalo;
      notas = Uri.encode(notesField.getText().toString());
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
      localCalendar.setTime((Date)days.get((int)daySpinner.getSelectedItemId()));
      AgendaDialog.TimeSlot localTimeSlot = (AgendaDialog.TimeSlot)hourSpinner.getSelectedItem();
      int i = Integer.parseInt(localTimeSlot.text.split(":")[0]);
      int j = Integer.parseInt(localTimeSlot.text.split(":")[1]);
      localCalendar.set(11, i);
      localCalendar.set(12, j);
      localCalendar.set(13, 0);
      localCalendar.set(14, 0);
      horainicio = localCalendar.getTimeInMillis();
    }
  }
  
  class SlotAdapter
    extends ArrayAdapter<AgendaDialog.TimeSlot>
  {
    private int layoutResId;
    private List<AgendaDialog.TimeSlot> slots;
    
    SlotAdapter(Context paramContext, int paramInt, List<AgendaDialog.TimeSlot> paramList)
    {
      super(paramContext, paramInt, paramList);
      layoutResId = paramInt;
      slots = paramList;
    }
    
    public View createItemView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      TextView localTextView = (TextView)AgendaDialog.this.getLayoutInflater().inflate(layoutResId, paramViewGroup, false).findViewById(16908308);
      localTextView.setText(((AgendaDialog.TimeSlot)slots.get(paramInt)).text);
      localTextView.setTextColor(((AgendaDialog.TimeSlot)slots.get(paramInt)).color);
      return localTextView;
    }
    
    @Override
    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      return createItemView(paramInt, paramView, paramViewGroup);
    }
    
    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      return createItemView(paramInt, paramView, paramViewGroup);
    }
  }
  
  class TimeSlot
  {
    public int color;
    public String text;
    
    TimeSlot(String paramString, int paramInt)
    {
      text = paramString;
      color = paramInt;
    }
  }
  
  public static abstract interface AgendaSavedListener
  {
    public abstract void onSaved();
  }
}
