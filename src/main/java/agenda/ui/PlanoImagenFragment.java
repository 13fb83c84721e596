package agenda.ui;

import androidx.fragment.app.Fragment;

public class PlanoImagenFragment extends Fragment {
}
