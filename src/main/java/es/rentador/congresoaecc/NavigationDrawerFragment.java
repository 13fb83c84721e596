/*
 * Shows the app's menu options in the drawer and tells the host activity which position was
 * picked. The host must implement NavigationDrawerCallbacks and call setUp once the views exist:
 * setUp wires an ActionBarDrawerToggle stored on BaseActivity, which refreshes the adapter from
 * Config.opcionesMenu whenever the drawer starts to move and rebuilds the options menu on open and
 * close. While drawing rows, the adapter keeps Config.NETWORKING_LOCKS as the list of lock icons
 * now shown.
 */
package es.rentador.congresoaecc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import agenda.ui.BaseActivity;
import agenda.ui.MenuItem2;
import agenda.ui.NetworkUtils;

/**
 * The navigation drawer: the options of Config.opcionesMenu, level 1 ones indented, with a lock on
 * the login-only ones while there is no networking login. A tap closes the drawer and hands the
 * position to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * onAttach casts the host to this type, so a host that does not implement it fails with a
     * ClassCastException as soon as it attaches.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    /**
     * The drawer's container view; opening, closing and isDrawerOpen all act on it, so it is null
     * until setUp runs.
     */
    private View fragmentContainerView;
    private ListView listView;
    private MenuAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is returned as the fragment's whole
        // view.
        listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * fragmentId must name the view holding this fragment inside drawerLayout; every later open
     * and close call targets it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        final BaseActivity activity = (BaseActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        activity.drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // The menu may have been rebuilt (Config.cargaOpcionesMenu) since it was last shown.
                if (newState != DrawerLayout.STATE_IDLE) adapter.refresh();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes fragments run onCreateOptionsMenu again, so the action bar matches whether
                // the drawer is shown.
                activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activity.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(activity.drawerToggle);
        // Brings the indicator into line with whether the drawer is already open.
        activity.drawerToggle.syncState();

        // Opens on start only while nothing has been picked yet, which selectedItem -1 marks.
        if (Config.ABRIR_DRAWER_SIEMPRE && activity.selectedItem == -1) {
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no layout to ask.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseActivity activity = (BaseActivity) getActivity();
        // When the indicator is turned off, the home press is not taken by the toggle and goes to
        // the default handling.
        if (activity.drawerToggle != null && activity.drawerToggle.isDrawerIndicatorEnabled()
                && activity.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {
        // Highlights the row picked before the drawer closes.
        listView.setItemChecked(position, true);
        if (drawerLayout != null) drawerLayout.closeDrawer(fragmentContainerView);
        // Null checks cover a tap arriving before setUp or before attach.
        if (callbacks != null) callbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Shows a copy of the menu options, taken again by refresh().
     */
    class MenuAdapter extends ArrayAdapter<MenuItem2> {

        MenuAdapter(Context context) {
            // A copy, because ArrayAdapter's clear and addAll change the list they were given;
            // Config.opcionesMenu itself is never altered here.
            super(context, R.layout.row_menu, new ArrayList<MenuItem2>(Config.opcionesMenu));
            // Each adapter starts a new lock list, dropping icons that belonged to an earlier
            // drawer.
            Config.NETWORKING_LOCKS = new ArrayList<ImageView>();
        }

        void refresh() {
            // Locks are dropped with the items, since every row is drawn again and re-registers
            // its lock.
            clear();
            Config.NETWORKING_LOCKS.clear();
            addAll(Config.opcionesMenu);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.row_menu, parent, false);
            MenuItem2 item = getItem(position);
            ImageView icon = (ImageView) row.findViewById(R.id.imgMenuIcono);
            TextView title = (TextView) row.findViewById(R.id.lblMenuTitulo);
            ImageView lock = (ImageView) row.findViewById(R.id.imgMenuCandado);
            icon.setImageResource(item.icon);
            title.setText(item.title);
            // Left padding grows 24dp per level: level 0 gets 16dp and level 1 gets 40dp.
            row.setPadding(NetworkUtils.dpToPx(getContext(), 16 + 24 * item.level), row.getPaddingTop(),
                    row.getPaddingRight(), row.getPaddingBottom());
            // A recycled row's lock is removed first, so the list never holds it twice or keeps it
            // once it is hidden.
            Config.NETWORKING_LOCKS.remove(lock);
            if (item.loginOnly && Config.ID_PERFIL_NETWORKING == 0) {
                lock.setVisibility(View.VISIBLE);
                Config.NETWORKING_LOCKS.add(lock);
            } else {
                lock.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
