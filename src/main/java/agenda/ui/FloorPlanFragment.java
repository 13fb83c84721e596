/*
 * Draws the floor plan and lets the user pick a stand to reach its exhibitor. onCreateView opens
 * the database, loads the plan data and creates planView, so onActivityCreated and filterBySector,
 * which both use planView and db, must run after it. Tapping a stand queries exhibitors by stand
 * name and offers either a button or a spinner, each of which opens an ExpositorFragment.
 * filterBySector recolours the plan for one sector, and onCreateOptionsMenu sets up the action bar
 * and may lock the navigation drawer, which onDestroy unlocks.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.ElementoDibujo;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.ExpositorExtendido;
import es.rentador.congresoaecc.model.Modulo;
import es.rentador.congresoaecc.model.Sector;
import data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the floor plan built from every Modulo and ElementoDibujo row and marks favourite, visited
 * and destacado stands on it. newInstance sets filter and sectorId, which onCreateView and
 * onCreateOptionsMenu read later; the saved state keeps them when the system rebuilds the screen.
 */
public class FloorPlanFragment extends Fragment {

    private Spinner expositorSpinner;
    private Button expositorButton;
    private Expositor selectedExpositor;
    FloorPlanView planView;

    private LinearLayout container;
    private DatabaseHelper db;
    private List<Modulo> modulos;
    private List<ElementoDibujo> drawElements;

    /**
     * These stand names are handed to planView. destacadoStands is loaded in onCreateView only
     * when filter is empty, so otherwise it stays null.
     */
    List<String> favoriteStands;
    List<String> visitedStands;
    List<String> destacadoStands;

    private String filter = "";
    int sectorId = -1;
    /**
     * Records whether the drawer indicator was enabled when the menu was built, before any lock;
     * onDestroy unlocks the drawer only when this is true.
     */
    Boolean drawerIndicatorEnabled = false;
    private String title = "";

    public static FloorPlanFragment newInstance(int sectorId, String filter) {
        FloorPlanFragment fragment = new FloorPlanFragment();
        fragment.filter = filter;
        fragment.sectorId = sectorId;
        return fragment;
    }

    public void filterBySector(int sectorId) {
        // Resets the plan to only the selected name and redraws it, so a sector with no matching
        // stands leaves the plan in this plain state.
        planView.selectedName = filter;
        planView.highlightedNames = null;
        planView.outlinedNames = null;
        planView.invalidate();

        // Both 0 and -1 mean no sector, and the destacado stands are outlined instead. That list
        // is null when the fragment has a filter, so nothing is outlined then.
        if(sectorId == 0 || sectorId == -1) {
            planView.selectedName = filter;
            planView.highlightedNames = null;
            planView.outlinedNames = destacadoStands;
            planView.invalidate();
        } else {
            // Exhibitors can match the sector in three ways: a product whose codigosector starts
            // with the sector's Codigo, a destacado row for the sector, or the sector id inside
            // the comma list in the sector column. Wrapping that list in commas makes LIKE match
            // whole ids: for sector 7, the value 3,7,12 becomes ,3,7,12, and matches %,7,%, while
            // 17 would not. The left join sets EsDestacado to 1 only for destacado rows of this
            // sector. The Sector lookup takes get(0), so the sector id must exist in that table.
            String query = "select expositor.*,0 as EsFavorito, " +
                    " case when expositordestacado.idexpositordestacado is null then 0 else 1 end as EsDestacado, " +
                    " 0 as TieneDestacados, " +
                    " 0 as EsVisitado " +
                    " from expositor left join expositordestacado on expositor.idexpositor=expositordestacado.idexpositordestacado and " +
                    " expositordestacado.idsector="+sectorId+
                    " where idexpositor in (select idexpositor from producto where codigosector like'" + ((Sector) db.query(Sector.class, " where idsector=" + sectorId, " ").get(0)).Codigo + "%')" +
                    " or idexpositor in (select idexpositordestacado from expositordestacado where idsector=" + sectorId + ")" +
                    " or ',' || sector || ',' like '%," + sectorId + ",%'";

            List<ExpositorExtendido> shownExpositors = db.rawQueryList(query, ExpositorExtendido.class, "", "");

            if (shownExpositors.size() > 0) {
                List<String> shownNames = new ArrayList<String>();
                List<String> shownOutlinedNames = new ArrayList<String>();
                // Stands are upper-cased before drawing, and exhibitors with an empty stand are
                // skipped, so a sector whose exhibitors all lack a stand keeps the reset plan.
                for (ExpositorExtendido e : shownExpositors) {
                    if (!e.Stand.equals("")) {
                        shownNames.add(e.Stand.toUpperCase());
                        if (e.EsDestacado) shownOutlinedNames.add(e.Stand.toUpperCase());
                    }
                }
                if (shownNames.size() > 0) {
                    planView.selectedName = filter;
                    planView.highlightedNames = shownNames;
                    planView.outlinedNames = shownOutlinedNames;
                    planView.invalidate();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Each tap replaces the previous selection: one match shows a button, several show a
        // spinner, and none hides both.
        planView.setOnStandSeleccionadoListener(new FloorPlanView.OnStandSelectedListener() {
            @Override
            public void onStandSelected(Modulo modulo) {
                // Single quotes are doubled so a stand name containing one stays a valid SQL
                // string literal.
                String query = " where stand='" + modulo.Nombre.replace("'", "''") + "' ";
                // Split stands ("A-B") match any stand containing their first part
                if(modulo.Nombre.contains("-")) {
                    // For example, A12-A13 becomes like '%A12%', which also matches A120.
                    query = " where stand like '%"+modulo.Nombre.split("-")[0].replace("'", "''")+"%'";
                }
                final List<Expositor> expositors = db.query(Expositor.class, query, "");

                if (expositors.size() == 1) {
                    selectedExpositor = expositors.get(0);
                    expositorButton.setText(selectedExpositor.NombreComercial);
                    expositorButton.setVisibility(View.VISIBLE);
                } else if (expositors.size() > 1) {
                    selectedExpositor = null;
                    expositorButton.setText("");
                    expositorButton.setVisibility(View.GONE);
                    expositorSpinner.setVisibility(View.VISIBLE);
                    // Slot 0 holds a prompt, so each spinner position is one ahead of its list
                    // index, hence pos - 1 below.
                    String[] items = new String[expositors.size() + 1];
                    items[0] = getString(R.string.seleccione_expositor);
                    int j = 1;
                    for (Expositor e : expositors) {
                        items[(j++)] = e.NombreComercial;
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_dropdown_item_1line, items);
                    expositorSpinner.setAdapter(spinnerArrayAdapter);
                    expositorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            // Position 0 is the prompt, and setting an adapter selects it, so this
                            // guard keeps the prompt from opening a fragment.
                            if (pos != 0) {
                                selectedExpositor = expositors.get(pos - 1);
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                ExpositorFragment expositorFragment = ExpositorFragment.newInstance(getActivity(), selectedExpositor.IdExpositor,true);
                                // The fragment is added on top of the plan and put on the back
                                // stack under a tag with the exhibitor id, so Back returns to the
                                // plan.
                                manager.beginTransaction().add(R.id.container, expositorFragment, "expositor" + selectedExpositor.IdExpositor).addToBackStack("expositor" + selectedExpositor.IdExpositor).commit();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    // Returning here skips the final line that hides the spinner, so it stays
                    // visible.
                    return;
                } else {
                    selectedExpositor = null;
                    expositorButton.setText("");
                    expositorButton.setVisibility(View.GONE);
                }
                // Reached for zero or one match, so any spinner left from an earlier tap is
                // hidden.
                expositorSpinner.setVisibility(View.GONE);
            }
        });
        expositorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedExpositor is null unless the last tap found exactly one exhibitor or a
                // spinner entry was chosen.
                if (selectedExpositor != null) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    ExpositorFragment expositorFragment = ExpositorFragment.newInstance(getActivity(), selectedExpositor.IdExpositor,true);
                    manager.beginTransaction().add(R.id.container, expositorFragment, "expositor" + selectedExpositor.IdExpositor).addToBackStack("expositor" + selectedExpositor.IdExpositor).commit();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.plano, menu);
        title = getString(R.string.opcion_plano);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);

        // List navigation and a hidden title apply only to the unfiltered plan; the next check
        // undoes both when Config turns the sector filter off.
        if(filter.equals("") && sectorId == -1) {
            ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if(!Config.TIENE_FILTRO_SECTOR_EXPOSITORES) {
            ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        drawerIndicatorEnabled = ((BaseActivity)getActivity()).drawerToggle.isDrawerIndicatorEnabled();
        // This parses as (!filter.equals("")) ^ (sectorId != -1), so exactly one of a filter or a
        // sector locks the drawer and shows the Up arrow. With filter B12 and sector -1 it is
        // true; with both set, or neither, it is false.
        if(!filter.equals("") ^ sectorId != -1) {
            ((MainActivity)getActivity()).lockDrawer();
            ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(sectorId != -1) {
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only filter and sectorId are saved; the plan data and stand lists are reloaded from the
        // database in onCreateView.
        outState.putString("filter", filter);
        outState.putInt("sectorId", sectorId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore): the room and sector come from the saved state.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getString("filter");
            sectorId = savedInstanceState.getInt("sectorId");
        }
        View v = inflater.inflate(R.layout.fragment_plano, null);

        // The helper opened here stays in db for the stand listener and filterBySector.
        db = new DatabaseHelper(getActivity());
        db.open();

        container = (LinearLayout) v.findViewById(R.id.llPlano);
        modulos = db.query(Modulo.class, "", "");
        drawElements = db.query(ElementoDibujo.class, "", "");
        planView = new FloorPlanView(getActivity(), modulos, drawElements, filter);
        expositorButton = v.findViewById(R.id.btnPlanoExpo);
        expositorSpinner = v.findViewById(R.id.spnPlanoExpositores);
        favoriteStands = db.rawQueryScalars(String.class, "Select stand from expositor where idexpositor in (select idexpositor from Expositorfavorito)");
        // Each list goes to planView only when it is non-empty; otherwise that planView field
        // keeps its previous value.
        if (favoriteStands.size() > 0)
            planView.favoriteNames = favoriteStands;
        visitedStands = db.rawQueryScalars(String.class, "Select stand from expositor where idexpositor in (select idexpositor from ExpositorVisitado)");
        if (visitedStands.size() > 0)
            planView.checkedNames = visitedStands;

        if(filter.equals("")) {
            // Destacado stands from every sector are outlined, but only on the unfiltered plan.
            destacadoStands = db.rawQueryScalars(String.class, "select stand from expositor where idexpositor in (select idexpositordestacado from expositordestacado) ");
            if (destacadoStands.size() > 0)
                planView.outlinedNames = destacadoStands;
        }

        container.addView(planView);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (drawerIndicatorEnabled){
            ((MainActivity)getActivity()).unlockDrawer();
        }
    }

}
