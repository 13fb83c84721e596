/*
 * Shows one exhibitor from the local database in a pager. onActivityCreated restores the id, locks
 * the drawer when asked, finds the exhibitor among the rows of ListFragment2.QUERY, attaches its
 * products and activities, and then builds tabTitles. The pager adapter is attached last because
 * it reads expositor and tabTitles by position. onDestroy unlocks the drawer only under the
 * conditions recorded when it was locked.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.ListFragment2;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Actividad;
import es.rentador.congresoaecc.model.ExpositorExtendido;
import es.rentador.congresoaecc.model.Producto;

import data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One exhibitor by its id, in a pager: its card, its products when it has any, and its activities
 * when Config.TIENE_ACTIVIDADES_EXPOSITOR and it has any.
 */
public class ExpositorFragment extends Fragment {

    /**
     * Set by newInstance rather than through arguments, and kept across rebuilds by
     * onSaveInstanceState.
     */
    private int idExpositor;
    private boolean lockDrawer;
    /**
     * Whether the drawer indicator was on when this screen locked the drawer. It stays false when
     * lockDrawer is false, so onDestroy then leaves the drawer alone.
     */
    private boolean drawerIndicatorEnabled = false;
    private ExpositorExtendido expositor;
    /**
     * The first entry is always the card. The list sets the page count and which kind of page each
     * position shows.
     */
    private List<String> tabTitles = new ArrayList<String>();

    /**
     * Leaves the drawer as it is.
     */
    public static ExpositorFragment newInstance(Context context, int idExpositor) {
        return newInstance(context, idExpositor, false);
    }

    /**
     * lockDrawer locks the drawer while this screen is open, so the up arrow goes back.
     */
    public static ExpositorFragment newInstance(Context context, int idExpositor, boolean lockDrawer) {
        ExpositorFragment fragment = new ExpositorFragment();
        fragment.idExpositor = idExpositor;
        fragment.lockDrawer = lockDrawer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expositor_viewpager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Rebuilt by the system (rotation, process restore): the exhibitor's id comes from the saved state.
        if (savedInstanceState != null) {
            idExpositor = savedInstanceState.getInt("idExpositor");
            lockDrawer = savedInstanceState.getBoolean("lockDrawer");
        }

        if (lockDrawer) {
            // Read before lockDrawer is called, so it records the state this screen found.
            drawerIndicatorEnabled = ((BaseActivity) getActivity()).drawerToggle.isDrawerIndicatorEnabled();
            ((MainActivity) getActivity()).lockDrawer();
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DatabaseHelper database = new DatabaseHelper(getActivity());
        // Every row of the query is scanned. With duplicate ids, the last matching row is the one
        // used.
        for (ExpositorExtendido e : database.rawQueryList(ListFragment2.QUERY, ExpositorExtendido.class)) {
            if (e.IdExpositor == idExpositor) expositor = e;
        }
        // Not in the database (yet): the screen stays empty.
        if (expositor == null) return;

        expositor.Productos = new ArrayList<Producto>();
        for (Producto p : database.query(Producto.class, "", " order by marca")) {
            if (p.IdExpositor == idExpositor) expositor.Productos.add(p);
        }
        expositor.Actividades = new ArrayList<Actividad>();
        for (Actividad a : database.query(Actividad.class, "", "")) {
            if (a.IdExpositor == idExpositor) expositor.Actividades.add(a);
        }

        // For example, an exhibitor with two products and no activities gets the titles card and
        // products, so the pager has 2 pages.
        tabTitles.add(getString(R.string.tab_ficha_expositor));
        if (expositor.Productos.size() > 0) tabTitles.add(getString(R.string.opcion_productos));
        if (Config.TIENE_ACTIVIDADES_EXPOSITOR && expositor.Actividades.size() > 0)
            tabTitles.add(getString(R.string.opcion_actividades));

        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pagerExpositor);
        viewPager.setAdapter(new ExpositorPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // Without a matching exhibitor the previous title is left in place.
        if (expositor != null) actionBar.setTitle(expositor.NombreComercial);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlocked only when it was unlocked as this screen opened.
        if (lockDrawer && drawerIndicatorEnabled) ((MainActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        outState.putInt("idExpositor", idExpositor);
        outState.putBoolean("lockDrawer", lockDrawer);
        super.onSaveInstanceState(outState);
    }

    class ExpositorPagerAdapter extends FragmentStatePagerAdapter {
        public ExpositorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The card is always page 0, whatever the other tabs are.
            if (position == 0) return ExhibitorFragment.newInstance(expositor, null, null);
            // The page kind is chosen by its title. For example, with no products but some
            // activities the titles are card and activities, so position 1 is not the products
            // title and gets ActivitiesFragment.
            if (tabTitles.get(position).equals(getString(R.string.opcion_productos)))
                return ProductListFragment.newInstance(expositor);
            return ActivitiesFragment.newInstance(expositor);
        }

        public int getCount() {
            return tabTitles.size();
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position).toUpperCase();
        }
    }
}
