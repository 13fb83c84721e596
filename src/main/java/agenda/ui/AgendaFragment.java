/*
 * Shows the event agenda as a ViewPager with one page per event day, but only for a logged-in
 * contact; otherwise it removes itself and opens LoginActivity. onActivityCreated builds the day
 * lists from the Config event dates, and AgendaPagerAdapter turns them into AgendaDayFragment
 * pages. It can jump to the day of a given appointment, and it shows an explanatory dialog until
 * the user opts out. The title set there is applied in onCreateOptionsMenu, and onDestroy resets
 * it to the app name and unlocks the drawer.
 */
package agenda.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.networking.LoginActivity;

import data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaFragment extends Fragment {

    ViewPager viewPager;
	PagerTabStrip tabStrip;	    
	private String[] dayLabels;
	private ActionBar actionBar;
	private String title;
	DatabaseHelper database;
	
	
	/**
	 * dates and dayTitles are filled together in onActivityCreated, so index i in both refers to
	 * the same day; the adapter reads dates, and page titles read dayLabels.
	 */
	private List<Date> dates = new ArrayList<Date>();
	/**
	 * A fixed step of 86400000 ms fits in an int, and adding it to the long day cursor widens it
	 * to long.
	 */
	int dayMillis = 1000 * 60 * 60 * 24;// 86400000 milliseconds in a day
	long startMillis = Config.FECHA_EVENTO.getTime();
	long endMillis = Config.FECHA_EVENTO_FIN.getTime();
	List<String> dayTitles = new ArrayList<String>();
	/**
	 * Status tab labels, read by getItem only when byDate is false.
	 */
	List<String> tabTitles = new ArrayList<String>();

	/**
	 * Appointment id given to newInstance; 0 means none, so no page is preselected. It is also
	 * handed to every day page.
	 */
	private int citaId = 0;
	/**
	 * Chooses whether getItem builds pages by day (dates) or by status (tabTitles); getCount uses
	 * the number of days in both cases.
	 */
	boolean byDate = true;
	
	/**
	 * The context argument is not read; citaId goes straight into the field rather than into
	 * fragment arguments.
	 */
	public static AgendaFragment newInstance(Context context, int citaId) {
		AgendaFragment fragment = new AgendaFragment();            
		fragment.citaId = citaId;
		return fragment;
	} 
	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
		setHasOptionsMenu(true);

		// A login id of 0 is treated as not logged in. The fragment removes itself in its own
		// transaction and starts the login screen, which leaves actionBar null for onDestroy.
		if(Config.ID_CONTACTO_LOGIN == 0){
			Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this);
			ft.commit();
			Intent i = new Intent(getActivity(), LoginActivity.class);
        	startActivity(i);
			

		}else{
	    	DatabaseHelper dh = new DatabaseHelper(getActivity());
	    	dh.open();
			
			title = getString(R.string.opcion_agenda);

	    	long dia = startMillis;
	    	
	    	// Adds one entry per day from start inclusive up to end exclusive. With start at
	    	// midnight of day 0 and end at midnight of day 3, the loop adds days 0, 1 and 2. An
	    	// end of day 2 at 18:00 also yields three, since day 2 at 00:00 is still below it.
	    	while (dia < endMillis) {
	    		dayTitles.add(new SimpleDateFormat("dd MMM").format(new Date(dia)));
	    		dates.add(new Date(dia));
	    	    dia+= dayMillis;
	    	}
	    	dayLabels = dayTitles.toArray(new String[dayTitles.size()]);
	    	
	    	database = new DatabaseHelper(getActivity());
	    				
			tabTitles.add(getActivity().getString(R.string.pendientes));
			tabTitles.add(getActivity().getString(R.string.aceptadas));
			tabTitles.add(getActivity().getString(R.string.rechazadas));

	        // The cast requires the hosting activity to be a BaseActivity.
	        actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
	        	        
	    	AgendaPagerAdapter adapter = new AgendaPagerAdapter(getChildFragmentManager());
	    	
	    	// These views are looked up through the activity, which works because by
	    	// onActivityCreated the fragment's inflated layout is attached to the activity's
	    	// window.
	    	tabStrip = (PagerTabStrip)getActivity().findViewById(R.id.pager_tab_stripAgendaExpositores);
	    	viewPager = (ViewPager)getActivity().findViewById(R.id.pagerAgendaConExpositores);
	    	viewPager.setAdapter(adapter);
			
	    	if(citaId != 0){
	    		List<Cita> lista = database.query(Cita.class, " where idcita=" + citaId, "");
	    		if(lista.size() > 0){
	    			Cita cita = lista.get(0);
	    			
	    			// The start is formatted with the same dd MMM pattern as the tab titles so the
	    			// text can be matched. A day outside the built range gives -1, and the pager
	    			// stays on the first page.
	    			String day = new SimpleDateFormat("dd MMM").format(cita.Inicio);
	    			
	    			int index = dayTitles.indexOf(day);
	    			
	    			if(index != -1){
	    				viewPager.setCurrentItem(dayTitles.indexOf(day));
	    			}
	    		}
	    	}
			
	    	final SharedPreferences sharePrefs = getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
			// The dialog shows until the stored flag is true; when the key was never written, the
			// Config default decides.
			if (!sharePrefs.getBoolean("no_mostrar_mensaje_citas", Config.NO_MOSTRAR_DIALOGO_EXPLICACITAS)) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setTitle(R.string.opcion_agenda);
				
				
				// There are two dialog layouts: the check variant, whose chat row is shown only
				// when conversations are enabled, and the plain appointments one.
				if(Config.TIENE_NETWORKING_CHECK_CITAS == true){ 
					dialog.setContentView(R.layout.dialog_explica_matchmakingcheck);
					
					if(Config.TIENE_CONVERSACIONES_CITAS){
						TextView lblexplica_matchmaking_check_chat = (TextView) dialog.findViewById(R.id.lblexplica_matchmaking_check_chat);
						ImageView imgexplica_matchmaking_check_chat = (ImageView) dialog.findViewById(R.id.imgexplica_matchmaking_check_chat);
						lblexplica_matchmaking_check_chat.setVisibility(View.VISIBLE);
						imgexplica_matchmaking_check_chat.setVisibility(View.VISIBLE);

					}					
				} else{
					dialog.setContentView(R.layout.dialog_explica_citas);
				}
				
				Button dialogButton = (Button) dialog.findViewById(R.id.btnDialogoExplicaAgendaAceptar);
				final android.widget.CheckBox noMostrarCheck = (android.widget.CheckBox) dialog.findViewById(R.id.chkExplicaCitasNoMostrar);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a checked box writes the flag, and commit writes it synchronously
						// before the dialog closes.
						if (noMostrarCheck.isChecked()) {
			    			sharePrefs.edit().putBoolean("no_mostrar_mensaje_citas", true).commit();
						}
						
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  	   // Clears items left by other fragments and shows the title set in onActivityCreated.
  	   menu.clear();
  	   ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
  	   ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
  	   
	   super.onCreateOptionsMenu(menu, inflater);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and not attached; the pager views inside are found later through
		// the activity.
		return inflater.inflate(R.layout.fragment_agenda_expositores_viewpager, null, false);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

		((MainActivity)getActivity()).unlockDrawer();
		//Title must return to the original (actionBar is unset when the agenda closed for want of a login)
		if (actionBar != null) actionBar.setTitle(getString(R.string.app_name));

		
	}
	
	@Override
	public void onDestroyView() {
		// Hides this fragment's menu items once its view is gone.
		setMenuVisibility(false);
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putString("test", "test");
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Adapter of the agenda day pages
	 *
	 */
	class AgendaPagerAdapter extends FragmentStatePagerAdapter {
		public AgendaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Defaults fill the branch not taken; AgendaDayFragment receives both values plus
			// byDate to know which one applies.
			Date dia = new Date(0);
			String tab = "";
			
			if(byDate == true){
				dia = dates.get(position);
			}else{
				tab = tabTitles.get(position);
			}			
			
			return AgendaDayFragment.newInstance(dia, tab, byDate, citaId);
		}

		public int getCount() {
			// The page count equals the number of event days built in onActivityCreated.
			return dayLabels.length;
		}

		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the labels array.
			return dayLabels[position % dayLabels.length].toUpperCase();
		}
		
		@Override
        public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page whenever
                // notifyDataSetChanged is called, instead of keeping existing ones.
                return POSITION_NONE;
        }
	}

}
