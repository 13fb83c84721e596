package agenda.ui;

import androidx.fragment.app.Fragment;

public class MiAgendaFragment extends Fragment {
}
