package agenda.ui;

import androidx.fragment.app.Fragment;

public class InicioFragment extends Fragment {
}
