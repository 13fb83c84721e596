/*
 * Runs the main screen: a toolbar, a navigation drawer whose entries come from
 * Config.opcionesMenu, a content container for section fragments, a rotating sponsor banner and a
 * sector dropdown in the action bar. onCreate opens the local database, shows the banner and fills
 * the dropdown. It also starts a DataLoadTask, unless Config.ACTUALIZA_ON_RESUME moves that load
 * to onResume. When the task finishes on the UI thread, it refreshes the banner, the sectors,
 * Config.app and the menu options. A drawer pick starts an activity, runs a MenuAction or pushes a
 * fragment, and intents carrying exhibitor, appointment or conversation ids push the matching
 * fragment.
 */
package es.rentador.congresoaecc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import es.rentador.congresoaecc.model.App;
import es.rentador.congresoaecc.model.AppSponsor;
import es.rentador.congresoaecc.model.Sector;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import agenda.ui.AgendaFragment;
import agenda.ui.BaseActivity;
import agenda.ui.ExpositorFragment;
import agenda.ui.FloorPlanFragment;
import agenda.ui.HttpUtils;
import core.MenuAction;
import agenda.ui.MenuItem2;
import agenda.ui.NetworkUtils;
import agenda.ui.WebViewFragment;

import networking.ConversationFragment;
import app.networking.ui.MatchMakingTask;
import app.networking.ui.ParticipantesFragment;

import images.ImageLoader;
import data.DatabaseHelper;

/**
 * Listens both to drawer picks and to the action-bar list navigation that backs the sector
 * dropdown; drawerToggle and selectedItem are not declared here, so they are inherited.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.OnNavigationListener {


	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment navigationDrawer;

	/**
	 * Used to store the last screen title. For use in {@link #updateActionBarTitle()}.
	 */
	public CharSequence title;
	/**
	 * Opened in onCreate and queried by the banner, sector and resume code; DataLoadTask fills it
	 * off the UI thread through populate.
	 */
	DatabaseHelper database;
	DrawerLayout drawerLayout;
	ImageView sponsorImage;
	/**
	 * Reloaded by every showSponsor call; the timer task and the click listeners index into it
	 * with sponsorIndex.
	 */
	List<AppSponsor> sponsors;
	/**
	 * Banner position, advanced only inside the UI-thread runnable and wrapping to 0 after the
	 * last sponsor; the click listener reads it at click time, so it opens the sponsor shown at
	 * that moment.
	 */
	volatile int sponsorIndex=0;
	ImageLoader imageLoader;
	/**
	 * Created at most once, by the first showSponsor call that finds two or more sponsors, and
	 * cancelled in onDestroy.
	 */
	Timer sponsorTimer;
	String defaultLanguage="es";
	/**
	 * Dropdown labels: position 0 is the products-and-services label and position i from 1 on
	 * names sectors.get(i-1), a mapping onNavigationItemSelected depends on.
	 */
	List<String> sectorNames;
	List<Sector> sectors;
	ProgressBar progressBar;
	/**
	 * Static flag, true from onCreate or onResume until onStop.
	 */
	public static boolean isActive;
	/**
	 * Set back to 0 here on every back press and every options-item selection.
	 */
	public static int currentLevel;

	FirebaseAnalytics analytics;
	/**
	 * Becomes true when the first DataLoadTask finishes; until then a back press leaves the
	 * spinner as it is.
	 */
	boolean dataLoaded=false;
	/**
	 * Runs on the Timer's own thread, first after 8 s and then every 8 s, and posts all view work
	 * to the UI thread; with 3 sponsors the index goes 0, 1, 2, 0.
	 */
	TimerTask sponsorTask=new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// rotate to the next sponsor with a fade-out
					sponsorIndex=(sponsorIndex+1)%sponsors.size();
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(500);
					// The 500 ms fade runs on the banner while the next sponsor's image is
					// requested for the same view.
					sponsorImage.startAnimation(fadeOut);
					imageLoader.displayImage(sponsors.get(sponsorIndex).Imagen,sponsorImage);
					// A link not starting with "http" (any case) leaves the banner without a click
					// listener, so the previous sponsor's one doesn't open this link.
					if(!sponsors.get(sponsorIndex).Link.toLowerCase().startsWith("http")) {
						sponsorImage.setOnClickListener(null);
						return;
					}
					sponsorImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsors.get(sponsorIndex).Link));
							startActivity(browserIntent);
						}
					});

				}
			});
		}
	};

	/**
	 * Hidden while a DataLoadTask runs and shown again when it ends; each use checks it for null
	 * first.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Each pick is first logged as a SELECT_CONTENT analytics event. It is then handled by
	 * targetClass: null stops there, and an Activity subclass is started. A MenuAction subclass is
	 * built with its no-argument constructor and executed with this activity. Any other class goes
	 * through SectionFragment.create.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		MenuItem2 menuItem=Config.opcionesMenu.get(position);
		if(analytics!=null){
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Drawer");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItem.name);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
		if(menuItem.targetClass==null) return;
		if (Activity.class.isAssignableFrom(menuItem.targetClass)) {
			startActivity(new Intent(this, menuItem.targetClass));
			return;
		}
		if(MenuAction.class.isAssignableFrom(menuItem.targetClass)){
			try {
				((MenuAction)menuItem.targetClass.newInstance()).execute(this);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return;
		}



		// update the main content by adding the section fragment
		FragmentManager fragmentManager = getSupportFragmentManager();

		// nothing to do if the selected section is already shown (web views are always reloaded)
		Fragment fragment1 = fragmentManager.findFragmentById(R.id.container);
		// Fragments added without a tag never match, and tags are compared in lower case, so a
		// menu name "Agenda" matches a fragment tagged "agenda".
		if (fragment1 != null && fragment1.isAdded() && fragment1.getTag() != null && !fragment1.getClass().isAssignableFrom(WebViewFragment.class) && fragment1.getTag().toLowerCase().equals(Config.opcionesMenu.get(position).name.toLowerCase())) {
			return;
		}
		// Set only after the early returns, so picks that start an activity or run an action leave
		// it unchanged.
		selectedItem=position;
		// An older fragment with the same tag is removed in its own commit before the add, so this
		// path keeps at most one fragment per menu name.
		Fragment prevFrag = fragmentManager.findFragmentByTag(Config.opcionesMenu.get(position).name);
		if (prevFrag != null)
			fragmentManager.beginTransaction().remove(prevFrag).commit();

		// create takes a 1-based section number, hence position + 1. The fragment is added over
		// the container rather than replacing it, and is pushed on the back stack under the menu
		// name, so back returns to the previous section.
		Fragment fragment=SectionFragment.create(position + 1);
		fragmentManager.beginTransaction()
				.add(R.id.container, fragment, Config.opcionesMenu.get(position).name)
				.addToBackStack(Config.opcionesMenu.get(position).name).commit();

	}

	/**
	 * Each call starts a new DataLoadTask; the spinner shows and the refresh item hides until it
	 * finishes.
	 */
	public void reloadData() {
		DataLoadTask dataLoadTask=new DataLoadTask();
		dataLoadTask.execute();
	}

	/**
	 * Shows the first AppSponsor row, but only when its image is not empty. With no rows at all it
	 * falls back to Config.app's single sponsor image and link. The rotation timer starts only
	 * with two or more rows and a non-empty first image.
	 */
	void showSponsor(){
		sponsors=database.query(AppSponsor.class," "," ");
		if(sponsors.size()>0){
			if(!sponsors.get(0).Imagen.equals("")){
				imageLoader.displayImage(sponsors.get(0).Imagen,sponsorImage);
				// The http test is done on the lower-cased link, so one starting with "HTTPS" also
				// gets a click listener.
				if(sponsors.get(0).Link.toLowerCase().startsWith("http")) sponsorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsors.get(0).Link));
						startActivity(browserIntent);
					}
				});
				// The null check keeps repeated calls, such as the one after each data load, from
				// scheduling the same task again.
				if(sponsors.size()>1 && sponsorTimer==null){
					sponsorTimer=new Timer();
					sponsorTimer.schedule(sponsorTask,8000,8000);
				}
			}
		}else{
			// This fallback sets a click listener for any non-empty link, without the http prefix
			// test used for sponsor rows.
			if(Config.app.ImagenPatrocinador!=null) {
				if(!Config.app.ImagenPatrocinador.equals("")) imageLoader.displayImage(Config.app.ImagenPatrocinador, sponsorImage);
				if (!Config.app.LinkPatrocinador.equals("")) sponsorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.app.LinkPatrocinador));
						startActivity(browserIntent);
					}
				});
			}
		}
	}

	/**
	 * Rows are ordered by the description column of the current language, since the language code
	 * is appended to the column name: "ca" gives descripcionca. Labels use DescripcionCa,
	 * DescripcionEn or, for any other language, DescripcionEs.
	 */
	void loadSectors(){
		String lang= NetworkUtils.getLanguage(this);
		sectors=database.query(Sector.class,"  "," order by descripcion"+lang);
		sectorNames=new ArrayList<String>();
		sectorNames.add(getString(R.string.texto_productos_y_servicios));
		for (Sector sector:sectors){

			if(lang.equals("ca")){
				sectorNames.add(sector.DescripcionCa);
			}else if(lang.equals("en")){
				sectorNames.add(sector.DescripcionEn);
			}else{
				sectorNames.add(sector.DescripcionEs);
			}
			// The adapter is built and installed inside the loop, once per sector, so an empty
			// sector table leaves the dropdown as it was before.
			ActionBar actionBar = getSupportActionBar();
			Context context = actionBar.getThemedContext();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item_1line, sectorNames);
			actionBar.setListNavigationCallbacks(adapter, this);
		}

	}

	/**
	 * While the indicator is disabled, onOptionsItemSelected treats the home button as a
	 * back-stack pop, so the indicator state decides what that button does.
	 */
	public void lockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	public void unlockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Takes the 1-based number stored by SectionFragment.create, so number 1 reads menu entry 0;
	 * it only stores the title, which updateActionBarTitle then shows.
	 */
	public void setSectionTitle(int number) {
		title=Config.opcionesMenu.get(number - 1).title;
	}

	@SuppressWarnings("deprecation")
	public void updateActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * After normal back handling, the activity finishes itself when the container no longer holds
	 * a visible fragment, for example once the last section has been popped.
	 */
	@Override
	public void onBackPressed(){

		super.onBackPressed();

		currentLevel=0;
		if(dataLoaded) progressBar.setVisibility(ProgressBar.GONE);
		Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.container);
		if(fragment!=null && fragment.isVisible()) return;
		finish();
	}

	/**
	 * The order of steps matters: the toolbar must be the support action bar before loadSectors
	 * calls getSupportActionBar, and the database must be open before showSponsor and loadSectors
	 * query it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		isActive=true;
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);


		progressBar=(ProgressBar)findViewById(R.id.progress_spinner);
		database=new DatabaseHelper(this);
		database.open();
		sponsorImage=(ImageView)findViewById(R.id.imgSponsorInicio);
		sponsorImage.setVisibility(ImageView.VISIBLE);
		imageLoader=new ImageLoader(this);
		showSponsor();

		// Hidden here, but DataLoadTask's onPreExecute makes it visible again when a load starts.
		progressBar.setVisibility(ProgressBar.INVISIBLE);

		if(!Config.ACTUALIZA_ON_RESUME) {
			DataLoadTask dataLoadTask = new DataLoadTask();
			dataLoadTask.execute();
		}

		navigationDrawer = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// The activity label serves as the title until a section fragment attaches and sets its
		// own.
		title = getTitle();

		drawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
		navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

		analytics=FirebaseAnalytics.getInstance(this);
		ActionBar actionBar=getSupportActionBar();

		loadSectors();

		// Per-sector notifications with no sector chosen: the user is asked for them once.
		if(Config.pideSectores){
			Config.pideSectores=false;
			startActivity(new Intent(this, SettingsActivity.class));
		}

		// The launching intent goes through the same handling as later ones, so a notification
		// that starts the activity also opens its target fragment.
		onNewIntent(getIntent());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!navigationDrawer.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main,menu);

			updateActionBarTitle();

			return true;
		}

		// Returning false while the drawer is open means no options menu is shown.
		return false;
	}

	/**
	 * Position 0 maps to sector id 0, meaning no filter, and position p maps to
	 * sectors.get(p-1).IdSector; picking the third label filters by the second sector. Only the
	 * fragment kinds tested below react, and ParticipantesFragment gets the raw position instead
	 * of an id.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.container);
		if(fragment!=null) {
			if (fragment.getClass().isAssignableFrom(ListFragment2.class)) {
				if(itemPosition!=0){
					// With TIENE_FILTRO_SECTOR_TEXTO, the raw position is passed as the filter
					// value instead of a sector id.
					int sectorId= Config.TIENE_FILTRO_SECTOR_TEXTO?itemPosition:sectors.get(itemPosition-1).IdSector;
					((ListFragment2) fragment).applyFilter("", false, false, sectorId);
				}else ((ListFragment2) fragment).applyFilter("", false, false, 0);

			}
			if (fragment.getClass().isAssignableFrom(ProductosFragment.class)) {
				if(itemPosition!=0){
					int sectorId=sectors.get(itemPosition-1).IdSector;
					((ProductosFragment) fragment).setSector(sectorId);
				}else ((ProductosFragment) fragment).setSector(0);
			}
			if (fragment.getClass().isAssignableFrom(FloorPlanFragment.class)) {
				((FloorPlanFragment) fragment).filterBySector(itemPosition==0?0:sectors.get(itemPosition-1).IdSector);
			}
			if (fragment.getClass().isAssignableFrom(ParticipantesFragment.class)) {
				((ParticipantesFragment) fragment).search(itemPosition,"",false,"");
			}
		}
		return true;
	}

	/**
	 * Reads up to four ids from extras keyed by Config.PACKAGE plus a suffix; a missing key reads
	 * as 0. Each non-zero id acts on its own, so one intent can push several fragments.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		int idExpositor=0;
		int idCita=0;
		int idConversation=0;
		int idConversationActive=0;

		if (extras != null)
		{
			idExpositor = extras.getInt(Config.PACKAGE+".idexpositor",0);
			idCita = extras.getInt(Config.PACKAGE+".idcita",0);
			idConversation = extras.getInt(Config.PACKAGE+".idconversacion",0);
			idConversationActive = extras.getInt(Config.PACKAGE+".idconversacionactiva",0);
		}
		if(idExpositor!=0){
			ExpositorFragment expositorFragment= ExpositorFragment.newInstance(this,idExpositor);
			getSupportFragmentManager().beginTransaction().add(R.id.container, expositorFragment,"expositor").addToBackStack("expositor").commit();
		}
		if(idCita!=0){
			AgendaFragment agendaFragment=AgendaFragment.newInstance(this,idCita);
			getSupportFragmentManager().beginTransaction().add(R.id.container, agendaFragment,"agenda").addToBackStack("agenda").commit();
		}
		if(idConversation!=0){
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
			// A conversation fragment already shown for the same id is refreshed in place; a
			// different id, or any other fragment, leads to a new conversation fragment being
			// pushed.
			if(fragment!=null && fragment.getTag().equals("conversacion")){
				ConversationFragment conversationFragment=(ConversationFragment) fragment;
				if(conversationFragment.conversationId==idConversation){
					conversationFragment.setConversation(idConversation);

				}else {
					ConversationFragment conversationFragment2 = ConversationFragment.newInstance(idConversation);
					fragmentManager.beginTransaction().add(R.id.container, conversationFragment2, "conversacion").addToBackStack("conversacion").commit();
				}
			}else{
				ConversationFragment conversationFragment2=ConversationFragment.newInstance(idConversation);
				fragmentManager.beginTransaction().add(R.id.container, conversationFragment2,"conversacion").addToBackStack("conversacion").commit();
			}


		}
		// This id only refreshes a matching conversation that is already on screen and never opens
		// a new one.
		if(idConversationActive!=0){
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
			if(fragment!=null && fragment.getTag().equals("conversacion")){
				ConversationFragment conversationFragment=(ConversationFragment) fragment;
				if(conversationFragment.conversationId==idConversationActive){
					conversationFragment.setConversation(idConversationActive);

				}
			}
		}
	}

	/**
	 * Always returns false, so the framework keeps passing the item on to its other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		currentLevel=0;
		if(!drawerToggle.isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home){

			getSupportFragmentManager().popBackStack();
		}
		return false;
	}

	/**
	 * Favourite sector ids are joined with commas, for example "3,7", only when per-sector
	 * notifications are on; otherwise an empty list is sent. The success listener is scoped to
	 * this activity. On success the token is registered through PushRegistrationTask and saved
	 * under registration_id in the "GCM" preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActive=true;
		if(Config.ACTUALIZA_ON_RESUME) {
			DataLoadTask dataLoadTask = new DataLoadTask();
			dataLoadTask.execute();
		}
		String sectores="";
		if(Config.notificacionPorSector){
			sectores=database.queryConcat("select idsector from sectorfavorito",",");
		}
		if(Config.TIENE_NETWORKING_CHECK_CITAS) new MatchMakingTask(this,database).execute();
		// Copied into a final local so that the anonymous listener can capture it.
		final String sectorFilter = sectores;
		FirebaseInstanceId.getInstance().getInstanceId()

				.addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						// Get new Instance ID token
						String newToken = instanceIdResult.getToken();
						PushRegistrationTask pushRegistrationTask=new PushRegistrationTask();
						pushRegistrationTask.sectorFilter=sectorFilter;
						pushRegistrationTask.useCitaEndpoint=false;
						pushRegistrationTask.alternateDeviceId="";
						pushRegistrationTask.execute(newToken);
						Log.e("newToken","token received");
						getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putString("registration_id", newToken).commit();

					}
				});

	}
	@Override
	protected void onStop(){
		super.onStop();
		isActive=false;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The banner's rotation ends with the activity.
		if(sponsorTimer!=null) sponsorTimer.cancel();
	}

	/**
	 * create builds the real fragment for a menu entry, and SectionFragment itself only displays
	 * its section number.
	 */
	public static class SectionFragment extends Fragment {


		/**
		 * An entry without a URL is instantiated from targetClass. An entry with a URL becomes a
		 * WebViewFragment, whose boolean is true only for URLs starting with http or file in any
		 * case. The entry's own arguments Bundle, or a new one when it has none, receives
		 * section_number, filtro and titulo before being set on the fragment.
		 */
		public static Fragment create(int sectionNumber) {
			MenuItem2 menuItem=Config.opcionesMenu.get(sectionNumber - 1);
			Fragment fragment=null;
			try {
				if(menuItem.url==null || menuItem.url.trim().equals("")) fragment= (Fragment) menuItem.targetClass.newInstance();
				else{
					if(!menuItem.url.toLowerCase().startsWith("http")&& !menuItem.url.toLowerCase().startsWith("file")) fragment=WebViewFragment.newInstanceWithTitle(menuItem.url,false,"",menuItem.title);
					else fragment=WebViewFragment.newInstanceWithTitle(menuItem.url,true,"",menuItem.title);
				}
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			Bundle args=menuItem.arguments;
			if(args==null)args=new Bundle();
			args.putInt("section_number",sectionNumber);
			args.putString("filtro",menuItem.filter);
			args.putString("titulo",menuItem.title);
			fragment.setArguments(args);
			return fragment;
		}

		public SectionFragment() {
		}

		/**
		 * Reports its section number on attach, so the activity's stored title follows the section
		 * being shown.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).setSectionTitle(
					getArguments().getInt("section_number"));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_main, container, false);
			TextView textView = (TextView) rootView.findViewById(R.id.section_label);
			textView.setText(Integer.toString(getArguments().getInt("section_number")));



			return rootView;
		}

	}

	/**
	 * populate runs off the UI thread, while onPreExecute and onPostExecute run on it and switch
	 * the spinner and refresh item around the load.
	 */
	class DataLoadTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			database.populate();
			return null;
		}
		/**
		 * After the load, the first App row replaces Config.app and the menu options are rebuilt;
		 * with no App row, both keep their previous values.
		 */
		@Override
		protected void onPostExecute(Void voids) {
			progressBar.setVisibility(ProgressBar.GONE);
			dataLoaded=true;
			showSponsor();
			// and the downloaded sectors reach the dropdown
			loadSectors();
			List<App> apps = database.query(App.class,"","");
			if(apps.size()>0){
				Config.app=apps.get(0);
				Config.cargaOpcionesMenu(MainActivity.this);
			}
			if(refreshMenuItem!=null)refreshMenuItem.setVisible(true);
		}
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			if(refreshMenuItem!=null)refreshMenuItem.setVisible(false);
		}
	}

	/**
	 * Sends a device id and the sector list to the push registration service in one GET and
	 * returns true only if the body is exactly "ok". By default the id is the token given to
	 * execute; with useCitaEndpoint it sends alternateDeviceId instead and adds b=1.
	 */
	public  class PushRegistrationTask extends AsyncTask<String, Void, Boolean> {
		public String sectorFilter;
		public boolean useCitaEndpoint;
		public String alternateDeviceId;
		@Override
		protected Boolean doInBackground(String... params) {
			String deviceId = params[0];
			String url;
			if (!useCitaEndpoint) url = "https://services.example/ivent/PushRegistraid/YOUR_APP_ID/?tipo=Android&deviceid=" + deviceId + "&sectores=" + this.sectorFilter;
			else url = "https://services.example/ivent/PushRegistraid/YOUR_APP_ID/?tipo=Android&deviceid=" + this.alternateDeviceId + "&b=1&sectores=" + this.sectorFilter;
			String result = HttpUtils.getJson(url);

			if (result.equals("ok"))
				return true;

			return false;
		}
	}
}
