package agenda.ui;

import androidx.fragment.app.Fragment;

public class ConferenciasFragment extends Fragment {
}
