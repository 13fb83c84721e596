package agenda.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class ExpositorFragment extends Fragment {
    public static ExpositorFragment newInstance(Context context, int idExpositor) {
        return newInstance(context, idExpositor, false);
    }

    public static ExpositorFragment newInstance(Context context, int idExpositor, boolean lockDrawer) {
        return new ExpositorFragment();
    }
}
