/*
 * Creates a ListFragment2 preset with a sector text, so it lists only exhibitors whose sector
 * contains that text; with no arguments it gets no filter and no menu.
 */
package es.rentador.congresoaecc;

/**
 * The exhibitor list inside NewsFragment: the exhibitors whose sector contains the user's sector.
 */
public class NovedadesExpositoresFragment extends ListFragment2 {
    public static NovedadesExpositoresFragment newInstance(String sector) {
        NovedadesExpositoresFragment fragment = new NovedadesExpositoresFragment();
        fragment.sectorText = sector;
        return fragment;
    }
}
