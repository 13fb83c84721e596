package agenda.ui;

import androidx.fragment.app.Fragment;

public class ComoLlegarFragment extends Fragment {
}
