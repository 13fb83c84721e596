/*
 * Builds one list screen from the local database in one of three modes picked by the fragment's
 * tag: exhibitors, activities or news. onActivityCreated reads the "filtro" argument and the tag,
 * then load() queries through DatabaseHelper, keeps the rows inSector accepts, and either sets an
 * adapter on the ListView or swaps an ActivitiesFragment into flExpositores. applyFilter changes
 * sectorId and sectorText and reloads once the view exists. Exhibitor rows write box changes
 * straight to the favourite and visited tables through store(). A tap adds an ExhibitorFragment on
 * top and locks the drawer, which onDestroy unlocks.
 */
package es.rentador.congresoaecc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.model.Actividad;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.ExpositorExtendido;
import es.rentador.congresoaecc.model.Noticia;
import es.rentador.congresoaecc.model.Sector;

import agenda.ui.ActivitiesFragment;
import agenda.ui.ExhibitorFragment;
import agenda.ui.NetworkUtils;
import data.DatabaseHelper;
import images.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * List of exhibitors, restricted by the menu item's "filtro" (an SQL condition starting with " and ")
 * and by applyFilter. Each row has a favourite and a visited box, and a tap opens the exhibitor's card.
 * Opened by the "Agenda" or "Actividades" option (its tag), it lists activities as ActivitiesFragment
 * shows them; by "Noticias", the news.
 */
public class ListFragment2 extends Fragment {

    /** Every exhibitor with its favourite and visited state. */
    public static final String QUERY = "select expositor.*, "
            + "exists (select 1 from ExpositorFavorito f where f.IdExpositor=expositor.IdExpositor) as EsFavorito, "
            + "exists (select 1 from ExpositorVisitado v where v.IdExpositor=expositor.IdExpositor) as EsVisitado "
            + "from expositor ";

    /**
     * Null until onCreateView runs; applyFilter checks it so that a filter set earlier is only
     * recorded and picked up by the first load().
     */
    private ListView listView;
    /**
     * The click listener indexes this list by row position, so it must be the same list the
     * current ExhibitorAdapter shows; load() replaces both together.
     */
    private List<ExpositorExtendido> exhibitors = new ArrayList<ExpositorExtendido>();
    /**
     * Created in onCreateView, so applyFilter with a sector text and load() both need the view to
     * have been created first.
     */
    private DatabaseHelper dataAccess;
    private ImageLoader imageLoader;
    /**
     * Appended after " where 1=1 " in every query, so a non-empty value must begin with " and " to
     * stay valid SQL.
     */
    private String filter = "";
    /**
     * With news also false, the fragment lists exhibitors.
     */
    private boolean activities = false;
    private boolean news = false;
    private int sectorId = 0;
    /** Kept when the exhibitor's sector contains it (NovedadesExpositoresFragment, TIENE_FILTRO_SECTOR_TEXTO). */
    String sectorText = "";

    /**
     * sectorId 0 shows every sector. With TIENE_FILTRO_SECTOR_TEXTO it is the dropdown position, whose
     * sector's name (in MainActivity's order) must be in the exhibitor's sector text. Activities go by
     * their exhibitor's sector. The caller passes no text, favourites or visited filter.
     */
    public void applyFilter(String text, boolean onlyFavourites, boolean onlyVisited, int sectorId) {
        // Recorded before the branch; in the text mode it is reset to 0 so that only the sector
        // name, not the id, decides.
        this.sectorId = sectorId;
        if (Config.TIENE_FILTRO_SECTOR_TEXTO) {
            this.sectorId = 0;
            sectorText = "";
            // Dropdown position 0 means every sector, so position n maps to element n-1 of the
            // sectors sorted by name in the device language; position 3 picks get(2), the third
            // name alphabetically.
            if (sectorId != 0) {
                String lang = NetworkUtils.getLanguage(getActivity());
                Sector sector = dataAccess.query(Sector.class, " ", " order by descripcion" + lang).get(sectorId - 1);
                // Any language other than "ca" or "en" falls back to the Spanish name.
                sectorText = lang.equals("ca") ? sector.DescripcionCa : lang.equals("en") ? sector.DescripcionEn : sector.DescripcionEs;
            }
        }
        // Without a view, onActivityCreated's load() uses these values later.
        if (listView != null) load();
    }

    /** The sector column lists ids separated by commas: ",3," is in ",2,3," but not in ",13,". */
    boolean inSector(String sector) {
        // Both tests must pass; the sector must not be null, which is why load() passes "" for an
        // activity whose exhibitor is unknown.
        return sector.toLowerCase().contains(sectorText.toLowerCase())
                && (sectorId == 0 || ("," + sector + ",").contains("," + sectorId + ","));
    }

    /**
     * Rebuilds the whole list from the database on each call, using the mode flags, filter,
     * sectorId and sectorText as they stand at that moment.
     */
    void load() {
        if (activities) {
            // Activities carry only an exhibitor id, so each exhibitor's sector text is looked up
            // once here instead of once per activity.
            Map<Integer, String> sectors = new HashMap<Integer, String>();
            for (Expositor e : dataAccess.query(Expositor.class, "", "")) sectors.put(e.IdExpositor, e.Sector);
            // ActivitiesFragment.newInstance takes an Expositor, so this one exists only to carry
            // the chosen activities.
            Expositor holder = new Expositor();
            holder.Actividades = new ArrayList<Actividad>();
            for (Actividad a : dataAccess.query(Actividad.class, " where 1=1 " + filter, "")) {
                // An activity with no known exhibitor is tested against "": with sectorId 3, ",,"
                // does not contain ",3,", so it is dropped.
                if (inSector(sectors.containsKey(a.IdExpositor) ? sectors.get(a.IdExpositor) : "")) holder.Actividades.add(a);
            }
            // Replace rather than add, so each reload swaps the child list instead of stacking
            // another on top.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flExpositores, ActivitiesFragment.newInstance(holder)).commit();
            // Returns before any adapter is set, so in this mode the ListView stays without one.
            return;
        }
        if (news) {
            // Newest news first; exhibitors is left as it was, which is why onItemClick ignores
            // taps in this mode.
            listView.setAdapter(new NewsAdapter(getActivity(), dataAccess.query(Noticia.class, " where 1=1 " + filter,
                    " order by fecha desc")));
            return;
        }
        // A new list rather than clearing the old one, since the previous adapter still holds the
        // old list until it is replaced below.
        exhibitors = new ArrayList<ExpositorExtendido>();
        // SQL applies the filter and the order by commercial name; the sector test runs in Java
        // because the sector column is a comma-separated list.
        for (ExpositorExtendido e : dataAccess.rawQueryList(QUERY, ExpositorExtendido.class, " where 1=1 " + filter,
                " order by nombrecomercial")) {
            if (inSector(e.Sector)) exhibitors.add(e);
        }
        listView.setAdapter(new ExhibitorAdapter(getActivity(), exhibitors));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listado_expositores, container, false);
        listView = (ListView) v.findViewById(R.id.lvExpositores);
        imageLoader = new ImageLoader(getActivity());
        dataAccess = new DatabaseHelper(getActivity());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a menu option (which has arguments) owns the action bar; inside another screen the list has no menu.
        if (getArguments() != null) {
            filter = getArguments().getString("filtro", "");
            activities = "Agenda".equals(getTag()) || "Actividades".equals(getTag());
            news = "Noticias".equals(getTag());
            setHasOptionsMenu(true);
        }
        // Runs only after the mode flags and filter are set from the arguments, so the first load
        // already uses them.
        load();

        // ActivitiesFragment has its own empty view.
        if (!activities) NetworkUtils.addEmptyView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // News rows are not exhibitors, and exhibitors may not match these positions.
                if (news) return;
                ((MainActivity) getActivity()).lockDrawer();
                // Hands the card this row's own boxes so that a change made on the card also shows
                // in the list.
                ExhibitorFragment card = ExhibitorFragment.newInstance(exhibitors.get(position),
                        (CheckBox) view.findViewById(R.id.chkExpositorRowFavorito),
                        (CheckBox) view.findViewById(R.id.chkExpositorRowVisitado));
                // Added over the list with a back stack entry, so Back removes the card and
                // returns to the list as it was, without a reload.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, card, "fichaexpositor")
                        .addToBackStack("fichaexpositor")
                        .commit();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by the previous screen before this one sets up the action bar.
        menu.clear();
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Config leaves "filtro_sector" false when there is no sector filter: then the title, else the sector dropdown.
        if (getArguments().getBoolean("filtro_sector", true)) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getArguments().getString("titulo"));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Undoes the lockDrawer call made when a card is opened from this list.
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }

    /** Writes the box's state for the exhibitor into ExpositorFavorito or ExpositorVisitado. */
    void store(String table, int idExpositor, boolean checked) {
        // Delete then insert keeps at most one row per exhibitor: two checks in a row still leave
        // one row, and an uncheck leaves none.
        SQLiteDatabase db = dataAccess.getDatabase();
        db.execSQL("delete from " + table + " where IdExpositor=?", new Object[]{idExpositor});
        if (checked) db.execSQL("insert into " + table + " (IdExpositor) values (?)", new Object[]{idExpositor});
    }

    class ExhibitorAdapter extends ArrayAdapter<ExpositorExtendido> {

        /**
         * The same list object as the fragment's exhibitors, so positions match what the click
         * listener reads.
         */
        private List<ExpositorExtendido> exhibitors;

        ExhibitorAdapter(Context context, List<ExpositorExtendido> exhibitors) {
            super(context, R.layout.row_expositor, exhibitors);
            this.exhibitors = exhibitors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when given one; every field below is set again so nothing from
            // its earlier exhibitor remains.
            if (v == null) v = getActivity().getLayoutInflater().inflate(R.layout.row_expositor, parent, false);
            final ExpositorExtendido e = exhibitors.get(position);

            ((TextView) v.findViewById(R.id.lblExpositorRowNombre)).setText(e.NombreComercial);
            TextView stand = (TextView) v.findViewById(R.id.lblExpositorRowStand);
            stand.setText(getString(R.string.textoStand) + " " + e.Stand);
            // Hidden when stands are turned off in Config or this exhibitor's stand is blank.
            stand.setVisibility(!Config.MOSTRAR_STAND || e.Stand.trim().equals("") ? View.GONE : View.VISIBLE);

            ImageView logo = (ImageView) v.findViewById(R.id.imgExpositorRowLogo);
            // Rows without a logo get the placeholder, so a recycled row does not keep another logo.
            if (e.TieneLogo) imageLoader.displayImage(Config.WS_EXPOSITOR_LOGO + e.IdExpositor, logo);
            else logo.setImageResource(Config.ID_ICONO_NO_IMAGE);

            // A click (not setChecked, which the card uses on these boxes) writes the new state.
            CheckBox favourite = (CheckBox) v.findViewById(R.id.chkExpositorRowFavorito);
            // The listener is replaced on every bind, so a recycled box writes only for the
            // exhibitor it now shows.
            favourite.setChecked(e.EsFavorito);
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View box) {
                    // Updates the row object too, so scrolling back redraws the new state without
                    // querying again.
                    e.EsFavorito = ((CheckBox) box).isChecked();
                    store("ExpositorFavorito", e.IdExpositor, e.EsFavorito);
                }
            });
            CheckBox visited = (CheckBox) v.findViewById(R.id.chkExpositorRowVisitado);
            visited.setChecked(e.EsVisitado);
            visited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View box) {
                    e.EsVisitado = ((CheckBox) box).isChecked();
                    store("ExpositorVisitado", e.IdExpositor, e.EsVisitado);
                }
            });
            return v;
        }
    }

    /** A news item in an activity's row: its image, title, date and text. */
    class NewsAdapter extends ArrayAdapter<Noticia> {

        /**
         * Uses the activity row layout, so news items look like activity rows.
         */
        NewsAdapter(Context context, List<Noticia> news) {
            super(context, R.layout.row_actividad, news);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) v = getActivity().getLayoutInflater().inflate(R.layout.row_actividad, parent, false);
            // Reads from the adapter's own list, as this class keeps no field of its own.
            Noticia n = getItem(position);
            // Dates are stored as event-local time read as GMT, so they are shown in GMT.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            ((TextView) v.findViewById(R.id.lblActividadTitulo)).setText(n.Titulo);
            ((TextView) v.findViewById(R.id.lblActividadHorario)).setText(df.format(n.Fecha));
            ((TextView) v.findViewById(R.id.lblActividadDescripcion)).setText(n.Texto);
            ImageView image = (ImageView) v.findViewById(R.id.imgActividadLogo);
            // As with exhibitor logos, the placeholder is set otherwise so a recycled row keeps no
            // old image.
            if (n.TieneImagen) imageLoader.displayImage(Config.WS_NOTICIA_LOGO + n.IdNoticia, image);
            else image.setImageResource(Config.ID_ICONO_NO_IMAGE);
            return v;
        }
    }
}
