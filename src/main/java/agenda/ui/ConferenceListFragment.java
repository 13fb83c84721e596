/*
 * Lists conference events from the local database in a ListView, picking rows with an SQL WHERE
 * clause built from string fragments. The static factories set those fragments: a contact's
 * events, one day, a location or type match, or a one-hour window around now. onCreateView creates
 * the list view, image loader and database helper, and onActivityCreated then runs the query and
 * binds ConferenceAdapter. The search box reruns the same query with a name/description LIKE
 * clause added, and the adapter highlights the typed text. Tapping a row locks the drawer and
 * stacks a detail fragment, and onDestroy unlocks the drawer.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Evento;

import data.DatabaseHelper;
import images.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConferenceListFragment extends Fragment
{
    private ListView listView;
    /**
     * Rows currently bound to the list, replaced by every query. The click handler reads this list
     * by position, so it must be the same list the adapter was built with.
     */
    private List<Evento> events;
    private String searchText="";      //Filtro de búsqueda de texto
    private ImageLoader imageLoader;
    private DatabaseHelper dataAccess;
    String dateFilter="";               //Filtro por fecha, por franja actual o por ubicación/tipo
    String contactFilter="";            //Filtro de eventos en los que participa el contacto
    private boolean byDate = true;      //Indica si el listado es por fecha. Si no lo es, cada fila muestra también el día
    private boolean pendingLoad = false;
    private long startMillis;           //No implementado. Sirve para guarda los limites de la fecha
    private long endMillis;
    private String extraFilter="";      //Filtros adicionales
    /**
     * When true, onActivityCreated empties dateFilter before querying, so the list drops the day,
     * location/type or "now" restriction set by the factory.
     */
    public boolean resetFilter=false;
    private String orderField="tipo";  //Campo por el que ordenamos y filtramos el listado. Por defecto es el tipo de conferencia;
                                        //con TIENE_FILTRO_CONFERENCIAS_POR_UBICACION es la ubicación


    /*Estos métodos construyen un ConferenceListFragment con
    diferentes estrategias de filtro y listado
    */
    public static ConferenceListFragment forContact(int idcontacto)
    {
        ConferenceListFragment F;
        F=new ConferenceListFragment();
        // With idcontacto 0 or below no clause is added and every event shows. Otherwise the
        // subquery keeps events linked to the contact in eventoscontacto, leaving out links whose
        // idtipo is 4.
        if(idcontacto>0) {
            F.contactFilter=" and idevent in (select idevento from eventoscontacto where idtipo<>4 and idcontacto=" +
                    idcontacto +") " ;
        }
        return F;
    }
    public static ConferenceListFragment forDate(Date day, String datefieldname, boolean onlyprogram, String extraFilter)
    {
        // Always passes onNow as false, and datefieldname arrives in forDateWithFilter as
        // locationname.
        return forDateWithFilter(day,datefieldname,onlyprogram,extraFilter,false);
    }
    public static ConferenceListFragment forDateWithFilter(Date day, String locationname, boolean onlyprogram,
                                                           String extraFilter,
                                                           boolean onNow)
    {

        // Rounds down to a whole multiple of 86,400,000 ms, one day counted from the epoch. For
        // example, 90,000,000 gives s=86,400,000 and e=172,799,000, one second before the next
        // multiple.
        long s=(day.getTime()/86400000)*86400000;
        long e=s+86400000-1000;
        ConferenceListFragment F=new ConferenceListFragment();
        // This has to be set before dateFilter is built, because the location/type branch below
        // filters on orderField.
        if( Config.TIENE_FILTRO_CONFERENCIAS_POR_UBICACION)
            F.orderField="ubicacion";
        F.startMillis=s;
        F.endMillis=e;
        // False makes getView put the day before each row's times.
        F.byDate=onlyprogram;
        // Pasted straight after the fixed WHERE clause, so it must be empty or begin with " and".
        F.extraFilter=extraFilter;
        if(onNow) {
            // The current time is shifted by Config.GMT_OFFSET and then widened by 1,800,000 ms
            // (30 minutes) each way. For a shifted now of 10:00 the window is 9:30 to 10:30, and
            // an event matches if its start or its end falls inside it.
            long now = (new Date()).getTime() + Config.GMT_OFFSET;
            long a=(now-(1800000));
            long b=(now+(1800000));
            F.dateFilter=" and (fechainicio between " + a + " and " + b +
                    " or fechafin between " + a + " and " + b + ")";
        }else
            F.dateFilter=(onlyprogram) ?" and fechainicio between  " + s + " and " + e + " ":
                " and "+F.orderField+"  like '%"+locationname.replace("'", "''")+"%'" ;
        return F;
    }
    /*
    Este es el método que monta realmente el formulario, ajustar las columnas, el layout, el  listview y los oyentes
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so listView and dataAccess are already set.
        super.onActivityCreated(savedInstanceState);

        if(resetFilter)
            dateFilter="";
        /*
        El EntityStore es un contenedor de datos, esta consulta carga los eventos con el orden basico y aplicando los criteriod
        de filtrado
         */
        events=dataAccess.query(Evento.class, " where (fkparent<>0 and  fkparent is not null ) and evento.eliminado<>1 " +extraFilter+dateFilter  + contactFilter,
                " order by FechaInicio,orden, "+this.orderField);

        // The adapter gets the same list object as events, so a clicked position maps to the row
        // shown.
        ConferenceAdapter adapter=new ConferenceAdapter(getActivity(), R.layout.row_conferencia,  events);

        listView.setAdapter(adapter);

        //Vista que se crea aquí y se añade junto al listado; se muestra solo cuando la lista no tiene contenido
        TextView empty=new TextView(getActivity());
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setGravity(Gravity.CENTER);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        empty.setTextColor(getResources().getColor(R.color.Principal));
        empty.setText(getString(R.string.noHayDatos));
        empty.setVisibility(View.GONE);
        ((ViewGroup)listView.getParent()).addView(empty);
        listView.setEmptyView(empty);


        /*
        Esto establece el oyente que se activará  cuando el usuario clique en un elemento de la lista, cuando llega aquí
         lo que hace es cargar el fragmento de detalle de la conferencia correspondiente al item clicado

         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final android.view.View view,
                                    int position, long id) {
                // The drawer stays locked while the detail is shown, and this fragment's onDestroy
                // unlocks it.
                MainActivity A=((MainActivity)getActivity());
                A.lockDrawer();
                ConferenceDetailFragment CDF=ConferenceDetailFragment.newInstance(events.get(position));
                // add, rather than replace, keeps this list beneath the detail. The back stack
                // entry lets Back pop the detail and return here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,CDF,"fichaconferencia")
                        .addToBackStack("fichaconferencia")
                        .commit();
            }
        });

    }
    @Override
    public void onCreateOptionsMenu(@NonNull  Menu menu, @NonNull  MenuInflater inflater) {
        // Removes items left by earlier menus, so only the conferences menu shows.
        menu.clear();
        inflater.inflate(R.menu.conferencias, menu);
        MainActivity A=((MainActivity)getActivity());
        ActionBar AB=A.getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(getString(R.string.opcion_congreso));
        MenuItem Item=menu.findItem(R.id.conferencias_action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(Item);
        /*
         Establece el filtro de búsqueda
         */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // searchText, as typed, is also read by getView for highlighting. Single quotes
                // are doubled so the text stays inside the LIKE literals below.
                searchText=s;
                String searchSql=s.replace("'", "''");
                /*
                Se forma la clausula de where
                 */
                String sql="  and (Nombre like '%" + searchSql + "%'  or descripcion like '%" + searchSql + "%'  )";
                events = dataAccess
                .query(Evento.class, " where (fkparent<>0 and  fkparent is not null) and evento.eliminado<>1 " +extraFilter+
                        dateFilter +  contactFilter + sql,
                        " order by fechainicio,orden, "+orderField);
                /*
                 Se le pasa con otro conenedor de datos(el adaptador) y se establece en el listview con todo su
                 contenido y la nueva disposición
                 */
                ConferenceAdapter adapter=new ConferenceAdapter(getActivity(), R.layout.row_conferencia,  events);

                listView.setAdapter(adapter);
                // True marks the change as handled.
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing searchText stops getView highlighting. The query is rebuilt without the
                // search clause, which restores the unsearched list.
                searchText="";
                events = dataAccess.query(Evento.class,
                        " where (fkparent<>0 and fkparent is not null) and evento.eliminado<>1  "+ extraFilter+dateFilter  + contactFilter,
                        " order by fechainicio,orden, "+orderField);
                ConferenceAdapter adapter=new ConferenceAdapter(getActivity(), R.layout.row_conferencia,  events);

                listView.setAdapter(adapter);
                // False lets SearchView go on with its default close.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // listView, imageLoader and dataAccess must be created here, because onActivityCreated and
        // the adapter use them.
        View V=inflater.inflate(R.layout.fragment_listado_conferencias, null);
        listView=(ListView) V.findViewById(R.id.lvConferencias);
        imageLoader = new ImageLoader(this.getActivity());
        dataAccess=new DatabaseHelper(this.getActivity());

        return V ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
               return super.onOptionsItemSelected(item);

    }

    /**
     * Keeps its own reference to the row list so getView can read the event for each position.
     */
    class ConferenceAdapter extends ArrayAdapter<Evento>{

        private List<Evento> events;

        public ConferenceAdapter(Context context, int textViewResourceId,
                                 List<Evento> objects) {
            super(context, textViewResourceId, objects);
            this.events=objects;
        }
        /**
         * Caches each child view on first request, so findViewById runs once per inflated row
         * rather than on every bind.
         */
        class ConferenceViewHolder {
            TextView nameView = null;
            TextView sponsorView =null;
            ImageView logoView =null;
            TextView timeView =null;
            TextView extraView=null;
            TextView locationView=null;

            View rootView;

            ConferenceViewHolder(View rootView) {
                this.rootView = rootView;
            }
            ImageView logo() {
                if (this.logoView == null) {
                    this.logoView =(ImageView) rootView.findViewById(R.id.imgRowConferenciahipgen);
                }
                return this.logoView;
            }

            TextView time() {
                if (this.timeView == null) {
                    this.timeView = (TextView) rootView.findViewById(R.id.lblConferenciaHorario);
                }
                return timeView;
            }
            TextView name() {
                if (this.nameView == null) {
                    this.nameView = (TextView) rootView.findViewById(R.id.lblConferenciaNombre);
                }
                return nameView;
            }
            TextView sponsor() {
                if (this.sponsorView == null) {
                    this.sponsorView = (TextView) rootView.findViewById(R.id.lblConferenciaRowPatrocinio);
                }
                return sponsorView;
            }
            TextView location() {
                if (this.locationView == null) {
                    this.locationView = (TextView) rootView.findViewById(R.id.lblConferenciaRowUbicacion);
                }
                return locationView;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View V=convertView;
            // Drives the alternating colours of the time column.
            boolean even=(position%2==0);
            final Evento E= events.get(position);
            ConferenceViewHolder holder;

            // A recycled row already carries its holder as the tag set when it was inflated.
            if (V==null) {
                LayoutInflater vi=getActivity().getLayoutInflater();
                V=vi.inflate(R.layout.row_conferencia, parent, false);
                holder=new ConferenceViewHolder(V);
                V.setTag(holder);
            }else {
                holder=(ConferenceViewHolder)V.getTag();
            }

            // Uses NombreEn when Config.idioma is "en" and Nombre otherwise.
            final String nameSelected=(Config.idioma.equals("en")) ? E.NombreEn:E.Nombre;
            String HorarioSelected="";
            SimpleDateFormat timeformattzutc=new SimpleDateFormat("HH:mm");
            // The stored millis are formatted in GMT, so no device time-zone shift is applied to
            // the times shown.
            timeformattzutc.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The day ("dd MMM") goes on its own line before the start and end times when the list
            // is filtered by contact or is not a single-day program.
            if(!contactFilter.equals("") || !byDate) {
                SimpleDateFormat dayFormat=new SimpleDateFormat("dd MMM", Locale.getDefault());
                // In GMT too, so that the day matches the times below.
                dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                HorarioSelected=dayFormat.format(E.FechaInicio)+"\n";
            }
            HorarioSelected+=timeformattzutc.format(E.FechaInicio)+"\n"+timeformattzutc.format((E.FechaFin));
            holder.time().setText(HorarioSelected);
            holder.sponsor().setText(E.PatrocinadoPor);
            holder.location().setText(E.Ubicacion);
            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state.
            if(E.PatrocinadoPor.equals(""))
                holder.sponsor().setVisibility(View.GONE);
            else
                holder.sponsor().setVisibility(View.VISIBLE);

                // Position 0 gets white text on Principal, position 1 gets Principal text on
                // white, and so on alternately.
                if(even) {
                    holder.time().setTextColor(getResources().getColor(R.color.White));
                    holder.time().setBackgroundColor(getResources().getColor(R.color.Principal));
                } else {
                    holder.time ().setBackgroundColor(getResources().getColor(R.color.White));
                    holder.time().setTextColor(getResources().getColor(R.color.Principal));
                }
            // With no search the plain name is shown. Otherwise the highlighter wraps matches in
            // bold blue font tags, and Html.fromHtml turns that markup into styled text.
            if(searchText.equals(""))
                holder.name().setText(nameSelected);
            else
                holder.name().setText(  Html.fromHtml(NetworkUtils.highlight(nameSelected, searchText, "<b><font color='blue'>", "</font></b>")));

            // Visibility is reset both ways for recycled rows. A non-empty URL is handed to
            // imageLoader to fill the logo view.
            if(!E.UrlLogotipo.equals("") ) {
                String url= E.UrlLogotipo;
                imageLoader.displayImage(url, holder.logo() );
                holder.logo().setVisibility(View.VISIBLE);
            }
            else
                holder.logo().setVisibility(View.GONE);
            return V;
        }

    }
}
