package agenda.ui;

import androidx.fragment.app.Fragment;

import java.util.Date;

public class AgendaDayFragment extends Fragment {
    public static AgendaDayFragment newInstance(Date day, String tab, boolean byDate, int citaId) {
        return new AgendaDayFragment();
    }
}
