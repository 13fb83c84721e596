package app.networking.ui;

import androidx.fragment.app.Fragment;

public class ConversacionesFragment extends Fragment {
}
