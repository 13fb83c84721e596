package agenda.ui;

import androidx.fragment.app.Fragment;

public class DocsFragment extends Fragment {
}
