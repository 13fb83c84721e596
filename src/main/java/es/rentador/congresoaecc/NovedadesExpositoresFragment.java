package es.rentador.congresoaecc;

public class NovedadesExpositoresFragment extends ListFragment2 {
    public static NovedadesExpositoresFragment newInstance(String sector) {
        return new NovedadesExpositoresFragment();
    }
}
