package es.rentador.congresoaecc;

import androidx.fragment.app.Fragment;

public class ProductosFragment extends Fragment {
    public void setSector(int sectorId) {
    }
}
