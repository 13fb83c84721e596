package agenda.ui;

import androidx.fragment.app.Fragment;

public class MensajesFragment extends Fragment {
}
