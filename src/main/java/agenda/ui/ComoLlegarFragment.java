/*
 * Reuses FichaFragment's screen and narrows its query to the AppString rows whose group, in lower
 * case, is 'comollegar', by overwriting filtro once the base view is built.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FichaFragment's screen over the AppString group 'comollegar'.
 */
public class ComoLlegarFragment extends FichaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the arguments are read, since the menu passes an empty "filtro".
        filtro = " and lower(grupo)='comollegar' ";
        return rootView;
    }
}
