/*
 * Lists speakers, the contacts whose idtipo equals Config.ID_PONENTES, from the local database:
 * either all of them or only those linked to one event. forEvent chooses the base SELECT and ORDER
 * BY, onCreateView creates the list view, image loader and database helper, and onActivityCreated
 * then queries and binds SpeakerAdapter. Typing in the search box reruns the query with a LIKE
 * clause on name, company, notes and role, and the adapter highlights matches. Tapping a row locks
 * the drawer and stacks a speaker detail fragment.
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
import es.rentador.congresoaecc.model.ContactoExtendido;

import data.DatabaseHelper;
import images.ImageLoader;

import java.util.List;

public class SpeakerListFragment extends Fragment
{
    private ListView listView;
    /**
     * Read by position in the click handler, so it must be the list the current adapter was built
     * with.
     */
    private List<ContactoExtendido> speakers;
    private String searchText="";
    private ImageLoader imageLoader;
    private DatabaseHelper dataAccess;
    private String extraFilter="";
    /**
     * The default query when the fragment is created without forEvent. Tipo is selected as an
     * empty string so every row still has the column the adapter reads.
     */
    private String baseQuery=" select contacto.*,'' as Tipo from contacto ";
    /**
     * 0 means the stand-alone speaker list. onActivityCreated and onDestroy check it to decide
     * about the options menu and the drawer.
     */
    private int eventId=0;
    /**
     * Column name spliced into the search SQL. The adapter displays the matching field Empresa2.
     */
    String companyColumn="Empresa2";
    /**
     * "collate localized" uses the locale-aware collation of Android's SQLite, so names sort by
     * the device locale.
     */
    private String orderClause=" order by nombrecompleto collate localized ";

    public static SpeakerListFragment forEvent(int idevento)
    {
        SpeakerListFragment F;
        F=new SpeakerListFragment();
        F.eventId=idevento;
        // For an event, the inner join keeps only contacts with an EventosContacto row for that
        // event and takes Tipo from that link. The rows are ordered by the link's orden and then
        // by name. Otherwise the default query and name order are used.
        if(idevento>0) {
            F.baseQuery=" select contacto.*,EventosContacto.Tipo as Tipo from contacto inner join  " +
                    "EventosContacto on contacto.idcontacto=eventoscontacto.idcontacto and eventoscontacto.idevento= " +
                    idevento;
            F.orderClause=" order by eventoscontacto.orden, nombrecompleto collate localized ";
        } else {
            F.baseQuery=" select contacto.*,'' as Tipo from contacto ";
            F.orderClause=" order by  nombrecompleto collate localized ";
        }
        return F;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the stand-alone list (eventId 0) asks for an options menu, so the search box
        // appears only there.
        if(eventId==0)
            setHasOptionsMenu(true);
        // The call is given baseQuery, the WHERE clause and orderClause as separate pieces. With
        // an event, the speaker-type condition applies to the joined rows.
        speakers=dataAccess.rawQueryList(baseQuery,ContactoExtendido.class,
                " where contacto.idtipo=" + Integer.toString(Config.ID_PONENTES) ,
                orderClause);
        SpeakerAdapter adapter=new SpeakerAdapter(getActivity(), R.layout.row_ponente,  speakers);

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
        // The added TextView lives in the list's parent and is shown by the list whenever the
        // adapter is empty.
        listView.setEmptyView(empty);

        /*
        Oyente sobre el elemento clicado del listado
        Al clicar en un elemento carga el fragmento con
        la ficha del ponente
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final android.view.View view,
                                    int position, long id) {
                MainActivity A=((MainActivity)getActivity());
                // The drawer is unlocked again in onDestroy, but only when eventId is 0.
                A.lockDrawer();
                SpeakerFragment SF=SpeakerFragment.newInstance(speakers.get(position));
                // add keeps this list beneath the speaker detail, and the back stack entry lets
                // Back return to it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,SF,"fichaponente")
                        .addToBackStack("fichaponente")
                        .commit();
            }
        });



    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items from earlier menus so only the speakers menu shows.
        menu.clear();
        inflater.inflate(R.menu.ponentes, menu);
        MainActivity A=((MainActivity)getActivity());
        ActionBar AB=A.getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(getString(R.string.opcion_ponentes));
        MenuItem Item=menu.findItem(R.id.ponentes_action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(Item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // False leaves submit to SearchView's default handling, since filtering runs on
                // every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // getView highlights the text as typed; single quotes are doubled so the text
                // stays inside the LIKE literals.
                searchText=s;
                String searchSql=s.replace("'", "''");

               // The four columns are ORed together, and the whole clause is ANDed after the
               // speaker-type condition and extraFilter.
               String sql=" and (NombreCompleto like '%" + searchSql + "%'  or " +
                        companyColumn+ " like '%" + searchSql + "%'  or Notas like '%" + searchSql + "%' or cargo like '%" + searchSql + "%')";
                speakers=dataAccess.rawQueryList(baseQuery,ContactoExtendido.class,
                        " where contacto.idtipo=" +
                             Integer.toString(Config.ID_PONENTES) + " "+extraFilter+sql,
                        orderClause);
                SpeakerAdapter adapter=new SpeakerAdapter(getActivity(), R.layout.row_ponente,  speakers);

                listView.setAdapter(adapter);
                // True marks the change as handled.
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clears the highlight text and reruns the query without the search clause.
                searchText="";
                speakers=dataAccess.rawQueryList(baseQuery,ContactoExtendido.class,
                        " where contacto.idtipo=" +
                                Integer.toString(Config.ID_PONENTES) + " "+extraFilter,
                        orderClause);

                SpeakerAdapter adapter=new SpeakerAdapter(getActivity(), R.layout.row_ponente,  speakers);

                listView.setAdapter(adapter);
                // False lets SearchView perform its default close.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // listView, imageLoader and dataAccess must exist before onActivityCreated and the adapter
        // use them.
        View V=inflater.inflate(R.layout.fragment_listado_ponentes, null);

        listView=(ListView) V.findViewById(R.id.lvPonentes);
        imageLoader = new ImageLoader(this.getActivity());
        dataAccess=new DatabaseHelper(this.getActivity());
        return V ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With eventId above 0 the drawer is left as it is.
        if(eventId==0)
            ((MainActivity) getActivity()).unlockDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    class SpeakerAdapter extends ArrayAdapter<ContactoExtendido>{

        private List<ContactoExtendido> speakers;

        public SpeakerAdapter(Context context, int textViewResourceId,
                              List<ContactoExtendido> objects) {
            super(context, textViewResourceId, objects);
            this.speakers=objects;
        }

        /**
         * Looks up each child view only on first access and keeps it for later binds of the same
         * row.
         */
        class SpeakerViewHolder {
            TextView nameView = null;
            TextView companyView =null;
            TextView roleView =null;
            TextView descriptionView =null;
            TextView typeView = null;
            ImageView photoView = null;

            View rootView;

            SpeakerViewHolder(View rootView) {
                this.rootView = rootView;
            }
            ImageView photo() {
                if (this.photoView == null) {
                    this.photoView = (ImageView) rootView.findViewById(R.id.imgPonenteFoto);
                }
                return this.photoView;
            }
            TextView role() {
                if (this.roleView == null) {
                    this.roleView = (TextView) rootView.findViewById(R.id.lblPonenteCargo);
                }
                return this.roleView;
            }
            TextView description() {
                if (this.descriptionView == null) {
                    this.descriptionView = (TextView) rootView.findViewById(R.id.lblPonenteDescripcion);
                }
                return this.descriptionView;
            }
            TextView company() {
                if (this.companyView == null) {
                    this.companyView = (TextView) rootView.findViewById(R.id.lblPonenteEmpresa);
                }
                return this.companyView;
            }
            TextView name() {
                if (this.nameView == null) {
                    this.nameView = (TextView) rootView.findViewById(R.id.lblPonenteNombre);
                }
                return nameView;
            }
            TextView type() {
                if (this.typeView == null) {
                    this.typeView = (TextView) rootView.findViewById(R.id.lblPonenteTipo);
                }
                return typeView;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View V=convertView;

            final ContactoExtendido P= speakers.get(position);
            SpeakerViewHolder holder;
            // A recycled row reuses the holder stored in its tag.
            if (V==null) {
                LayoutInflater vi=SpeakerListFragment.this.getActivity().getLayoutInflater();
                V=vi.inflate(R.layout.row_ponente, parent, false);
                holder=new SpeakerViewHolder(V);
                V.setTag(holder);
            }else {
                holder=(SpeakerViewHolder)V.getTag();
            }
            String name =P.NombreCompleto;
            String company =P.Empresa2;
            String role=P.Cargo;
            String description =P.Notas;
            holder.type().setText(P.Tipo);
            // Tipo is empty outside an event listing, so the label is hidden. Visibility is set on
            // every bind because rows are recycled.
            holder.type().setVisibility(P.Tipo.equals("")?View.GONE:View.VISIBLE);
            // The company label is hidden when Empresa2 is empty.
            holder.company().setVisibility(P.Empresa2.equals("")?View.GONE:View.VISIBLE);
            // With no search all four fields get plain text. Otherwise each one is passed through
            // the highlighter and Html.fromHtml so matches show in bold blue.
            if(searchText.equals("")){
                holder.name().setText(name);
                holder.company().setText(company);
                holder.role().setText(role);
                holder.description().setText(description);
            }
            else {
                holder.name().setText(Html.fromHtml(NetworkUtils.highlight(name, searchText,
                        "<b><font color='blue'>", "</font></b>") ));
                holder.company().setText(Html.fromHtml(NetworkUtils.highlight(company, searchText,
                        "<b><font color='blue'>", "</font></b>") ));
                holder.role().setText(Html.fromHtml(NetworkUtils.highlight(role, searchText,
                        "<b><font color='blue'>", "</font></b>") ));
                holder.description().setText(Html.fromHtml(NetworkUtils.highlight(description, searchText,
                        "<b><font color='blue'>", "</font></b>") ));
            }

            // With a photo, a URL is built from the contact id and Config.SIZE_IMAGENES and loaded
            // by imageLoader. Without one, the placeholder resource replaces any image left over
            // from a recycled row.
            if(P.TieneFoto) {
                String url="https://api.example/DameFotoContacto/YOUR_ACCOUNT_ID/?idc="+Integer.toString(P.IdContacto)+
                        "&l="+ Config.SIZE_IMAGENES;
                imageLoader.displayImage(url, holder.photo() );
            }
            else
                holder.photo().setImageResource(Config.ID_ICONO_NO_IMAGE);

            return V;
        }



    }


}
