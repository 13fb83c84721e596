/*
 * Shows every product, or only one sector's, by putting them into a bare Expositor and swapping a
 * ProductListFragment into flProductos. onCreateView opens the database, onActivityCreated shows
 * all products with setSector(0), and onCreateOptionsMenu puts the action bar in dropdown mode;
 * setSector can be called again to rebuild the child list.
 */
package es.rentador.congresoaecc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.Producto;
import es.rentador.congresoaecc.model.Sector;

import agenda.ui.ProductListFragment;
import data.DatabaseHelper;

import java.util.ArrayList;

/**
 * Every product, in ProductListFragment's rows; the action bar's sector dropdown narrows them.
 */
public class ProductosFragment extends Fragment {

    private DatabaseHelper database;

    /**
     * Keeps the products whose sector code starts with that sector's Codigo; 0 keeps them all.
     */
    public void setSector(int sectorId) {
        // If no sector has this id, as with 0, code keeps this value, which every CodigoSector
        // starts with, so all products stay.
        String code = "";
        for (Sector sector : database.query(Sector.class, "", "")) {
            // The loop does not stop at a match, so with duplicate ids the last sector read
            // decides.
            if (sector.IdSector == sectorId) code = sector.Codigo;
        }
        // ProductListFragment lists the products of an exhibitor: here one that holds the chosen ones.
        Expositor all = new Expositor();
        all.Productos = new ArrayList<Producto>();
        // Brand order from the query is kept in the child list.
        for (Producto p : database.query(Producto.class, "", " order by marca")) {
            if (p.CodigoSector.startsWith(code)) all.Productos.add(p);
        }
        // Replace, so each call swaps the child list instead of stacking a new one.
        getChildFragmentManager().beginTransaction().replace(R.id.flProductos, ProductListFragment.newInstance(all)).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before onActivityCreated's setSector(0) reads it.
        database = new DatabaseHelper(getActivity());
        return inflater.inflate(R.layout.fragment_productos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setSector(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Releases the drawer lock, as ListFragment2 does on the same event.
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }
}
