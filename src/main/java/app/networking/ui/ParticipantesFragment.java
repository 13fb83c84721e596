package app.networking.ui;

import androidx.fragment.app.Fragment;

public class ParticipantesFragment extends Fragment {
    public static ParticipantesFragment newInstance(String filter) {
        return new ParticipantesFragment();
    }

    public void search(int sectorPosition, String text, boolean onlyFavourites, String areas) {
    }
}
