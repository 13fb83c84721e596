/*
 * Lists the event's documents from the local database by title and opens a tapped one in a
 * WebViewFragment that is added over the container. onCreateView must run first, because it
 * creates listView and dataAccess, which onActivityCreated needs to query and fill the list. The
 * drawer is locked when a document opens and unlocked when this fragment is destroyed.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Doc;

import data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's documents by title; a tap opens the document's URL in WebViewFragment.
 */
public class DocsFragment extends Fragment
{
    private ListView listView;
    /**
     * Kept so that a click position maps back to its Doc. The titles list is built in the same
     * order.
     */
    private List<Doc> docs;
    private DatabaseHelper dataAccess;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // collate localized sorts titles by the device locale's rules instead of raw character
        // order.
        docs=dataAccess.query(Doc.class, "", " order by titulo collate localized ");
        List<String> titles=new ArrayList<String>();
        for (Doc doc : docs) titles.add(doc.Titulo);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));

        NetworkUtils.addEmptyView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity)getActivity()).lockDrawer();
                Doc doc=docs.get(position);
                WebViewFragment WF=WebViewFragment.newInstanceWithTitle(doc.URL, true, "", doc.Titulo);
                // Added rather than replaced, so this list stays underneath and Back returns to
                // it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, WF, "documento")
                        .addToBackStack("documento")
                        .commit();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other screens before the action bar is set to a plain title.
        menu.clear();
        ActionBar AB=((MainActivity)getActivity()).getSupportActionBar();
        AB.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        AB.setDisplayShowTitleEnabled(true);
        AB.setTitle(getString(R.string.opcion_docs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View V=inflater.inflate(R.layout.fragment_docs, null);
        listView=(ListView) V.findViewById(R.id.lvDocs);
        dataAccess=new DatabaseHelper(this.getActivity());
        return V;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
    }
}
