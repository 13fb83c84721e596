/*
 * Shows one speaker's profile card and, when the speaker has sessions, an embedded list of them.
 * onCreateView binds the card's views. onActivityCreated then restores the contact if the fragment
 * was recreated, prepares the image loader and database, and fills the card through showContacto.
 * It also records a content-selection event in Firebase Analytics and queries the contact's events
 * to decide whether to add a ConferenceListFragment child. The contact travels in a field set by
 * newInstance and in the saved instance state.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Contacto;
import es.rentador.congresoaecc.model.EventosContacto;

import images.ImageLoader;
import data.DatabaseHelper;

import java.util.List;

public class SpeakerFragment extends Fragment {
	
	private View rootView;
	private TextView nameView;
	private TextView notesView;
	private TextView cargoView;
	private TextView companyView;
	private TextView addressView;
	private TextView webView;
	private ImageView photoView;
	private TextView twitterLabelView;
	private TextView twitterView;
	private TextView linkedinLabelView;
	private TextView linkedinView;
	private LinearLayout conferencesContainer;
	/**
	 * Created in onActivityCreated and used there only for the events query.
	 */
	private DatabaseHelper database;
	private Contacto contacto;	
	ImageLoader imageLoader;

	//parameter support

	public static SpeakerFragment newInstance(Contacto contact) {
		SpeakerFragment fragment = new SpeakerFragment();		
		// The contact is kept in this field, and in the saved state; showContacto and
		// onActivityCreated both read it.
		fragment.contacto = contact;
		return fragment;
	}	
		
	
	/**
	 * Shows the speaker's properties in the view
	 * @param contacto the speaker to show
	 */
	public void showContacto(Contacto contacto) {
		//The name
		nameView.setText(contacto.NombreCompleto);
		
		//The company
		companyView.setText(contacto.Empresa2);
		
		//The title
		cargoView.setText(contacto.Cargo);
		
		//The notes
		String Notas = contacto.Notas;
		// The English notes replace the default only when the language is exactly en.
		if(Config.idioma.equals("en")){
			Notas = contacto.NotasEn;
		}
		
		notesView.setText(Notas);
		
		//The address
		addressView.setText(contacto.Direccion);
		
		//The web
		webView.setText(contacto.Web);
		Linkify.addLinks(webView, Linkify.ALL); //That trick makes it clickable
		
		//Twitter
		if(contacto.Twitter.equals("")) {
			// An empty handle hides both label and value, though the steps below still prefix and
			// set it.
			twitterLabelView.setVisibility(View.GONE);
			twitterView.setVisibility(View.GONE);
		}
		
		// A bare handle gets the Twitter profile URL prefix, so someone becomes that prefix
		// followed by someone. Values starting with http or twitter, in any case, are kept. The
		// field is changed on the contact itself, so the saved state keeps the prefixed value and
		// a later call leaves it as it is.
		if (!(contacto.Twitter.toLowerCase().startsWith("http") || contacto.Twitter.toLowerCase().startsWith("twitter"))) {
			contacto.Twitter = "https://twitter.com/" + contacto.Twitter;
		}
		twitterView.setText(contacto.Twitter);
		Linkify.addLinks(twitterView, Linkify.ALL); //That trick makes it clickable
		
		//LinkedIn
		if(contacto.LinkedIn.equals("")) {
			linkedinLabelView.setVisibility(View.GONE);
			linkedinView.setVisibility(View.GONE);
		}
		// LinkedIn follows the same rule: values starting with http or linkedin are kept, and
		// others get the profile URL prefix. An empty value is prefixed too, but its views stay
		// hidden.
		if (!(contacto.LinkedIn.toLowerCase().startsWith("http") || contacto.LinkedIn.toLowerCase().startsWith("linkedin"))) {
			contacto.LinkedIn = "https://es.linkedin.com/in/" + contacto.LinkedIn;
		}
		linkedinView.setText(contacto.LinkedIn);		
		Linkify.addLinks(linkedinView, Linkify.ALL); //That trick makes it clickable
		
		//The photo
		if(contacto.TieneFoto){
			// The photo URL is built from the contact id and the configured image size; without a
			// photo, the placeholder icon is shown.
			String urlImg = "https://services.example/events/DameFotoContacto/APP_ID/?idc=" + Integer.toString(contacto.IdContacto) + "&l=" + Config.SIZE_IMAGENES;
			imageLoader.displayImage(urlImg, photoView);			
		}else{		
			photoView.setImageResource(Config.ID_ICONO_NO_IMAGE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilt by the system (rotation, process restore): the contact comes from the saved state.
		if (savedInstanceState != null) contacto = (Contacto) savedInstanceState.getSerializable("contacto");
		
		// Enables the options menu so onCreateOptionsMenu can set the speakers title, and shows
		// the up arrow on the action bar.
		setHasOptionsMenu(true);
        BaseActivity baseActivity = (BaseActivity)getActivity();
        ActionBar actionBar = baseActivity.getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
		//The image loader
		imageLoader = new ImageLoader(getActivity());
		
		//the database
		database = new DatabaseHelper(getActivity());		
		
		Context context = getActivity();
		// Needs the views bound in onCreateView and the image loader created above, so it has to
		// run after both.
		showContacto(contacto);
		
		//Analytics
		FirebaseAnalytics mFirebase = FirebaseAnalytics.getInstance(getActivity());
		// Logs a SELECT_CONTENT event with the speaker category, the speaker's full name and an
		// access content type.
		Bundle mFirebaseBundle = new Bundle();
		mFirebaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ponente");
		mFirebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contacto.NombreCompleto);
		mFirebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
		mFirebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, mFirebaseBundle);
		
		//Ahora cargo la lista de conferencias
		List<EventosContacto> lista = database.query(EventosContacto.class, " where idtipo<>4 and idcontacto=" + contacto.IdContacto, "");
		// Events of type 4 are excluded. If any other event remains, the container is shown and a
		// ConferenceListFragment for this contact is placed in it through the child fragment
		// manager; otherwise the container is hidden.
		if(lista.size() > 0){
			conferencesContainer.setVisibility(View.VISIBLE);
			ConferenceListFragment conferenceListFragment = ConferenceListFragment.forContact(contacto.IdContacto);
			// replace keeps a single list in the container even if this runs again.
			this.getChildFragmentManager().beginTransaction().replace(R.id.fichaPonenteConferenciasContainer,conferenceListFragment).commit();
		}else{
			//Finalmente oculta el cuadro
			conferencesContainer.setVisibility(View.GONE);
		}			
	}
	
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  	   // Clears other fragments' items, switches to standard navigation and sets the speakers
  	   // title; super is not called.
  	   menu.clear();
  	   ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
  	   ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
  	   ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_ponentes));
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater mLayoutInflater;
		mLayoutInflater = inflater; 
		// Inflated against container without attaching. Every field below is assigned here, before
		// onActivityCreated and showContacto read them.
		rootView = mLayoutInflater.inflate(R.layout.fragment_ponente, container, false);

		nameView = (TextView)rootView.findViewById(R.id.lblFichaPonenteNombre);
		cargoView = (TextView)rootView.findViewById(R.id.lblFichaPonenteCargo);
		addressView = (TextView)rootView.findViewById(R.id.lblFichaPonenteDireccion);
		webView = (TextView)rootView.findViewById(R.id.lblFichaPonenteWeb);
		companyView = (TextView)rootView.findViewById(R.id.lblFichaPonenteEmpresa);
		notesView = (TextView)rootView.findViewById(R.id.lblFichaPonenteDescripcion);
		conferencesContainer = (LinearLayout)rootView.findViewById(R.id.llFichaPonenteConferencias);	
		twitterView = (TextView)rootView.findViewById(R.id.lblFichaPonenteTwitter);
		twitterLabelView = (TextView)rootView.findViewById(R.id.lblFichaPonenteTwitterRotulo);
		linkedinLabelView = (TextView)rootView.findViewById(R.id.lblFichaPonenteLinkedinRotulo);
		linkedinView = (TextView)rootView.findViewById(R.id.lblFichaPonenteLinkedin);
		photoView = (ImageView)rootView.findViewById(R.id.imgFichaPonenteFoto);
				
		return rootView;
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putString("test", "test");
	    // The contact is stored as a Serializable under the key that onActivityCreated reads back.
	    outState.putSerializable("contacto", contacto);
	}


	
	
}
