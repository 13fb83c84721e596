package es.rentador.congresoaecc;

import androidx.fragment.app.Fragment;

public class ListFragment2 extends Fragment {
    public void applyFilter(String text, boolean onlyFavourites, boolean onlyVisited, int sectorId) {
    }
}
