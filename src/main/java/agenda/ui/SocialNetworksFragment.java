/*
 * Shows social network pages as tabs in a ViewPager, each page a WebViewFragment loading one link.
 * onActivityCreated builds the link list from Config flags, reads the tab names from the
 * redesSociales array and attaches the adapter. The tab count comes from that array and each page
 * indexes the link list by the same position. So the array must have no more entries than enabled
 * links. The options menu switches the action bar to standard mode with the section title;
 * onDestroy unlocks the drawer and restores the app name.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;

import java.util.ArrayList;
import java.util.List;

import data.DatabaseHelper;

/*
    SocialNetwork Fragment.
*/
public class SocialNetworksFragment extends Fragment {

    ViewPager pager;
    PagerTabStrip tabStrip;
    private String[] socialNetworks;
    private String title;
    private int previousNavigationMode;
    private ActionBar actionBar;
    /**
     * One entry per enabled network, in the order they are added below; the page position indexes
     * this list.
     */
    private List<String> links = new ArrayList<String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        DatabaseHelper helper = new DatabaseHelper(getActivity());
        helper.getDatabase();
        // The order Twitter, Facebook, LinkedIn, Instagram, YouTube fixes which tab shows which
        // link.
        if (Config.TIENE_TWITTER) links.add("https://twitter.com/ExampleOrg");
        if (Config.TIENE_FACEBOOK) links.add("");
        if (Config.TIENE_LINKEDIN) links.add("https://www.linkedin.com/company/example-org");
        if (Config.TIENE_INSTAGRAM) links.add("https://www.instagram.com/exampleorg/");
        if (Config.TIENE_YOUTUBE) links.add("");
        title = getString(R.string.opcion_redes_sociales);
        socialNetworks = getResources().getStringArray(R.array.redesSociales);
        // Assumes the host activity is a BaseActivity.
        actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // the activity.
        SocialPagerAdapter adapter = new SocialPagerAdapter(getChildFragmentManager());
        tabStrip = (PagerTabStrip) getActivity().findViewById(R.id.pager_tab_stripRedes);
        // Views are found through the activity, after onCreateView has inflated the layout.
        pager = (ViewPager) getActivity().findViewById(R.id.pagerRedes);
        pager.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the inherited menu items before setting up the title.
        menu.clear();
        previousNavigationMode = ((MainActivity) getActivity()).getSupportActionBar().getNavigationMode();
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redes_viewpager, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unlockDrawer();
        // Resets the action bar title to the app name when this screen goes away.
        actionBar.setTitle(getString(R.string.app_name));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    class SocialPagerAdapter extends FragmentStatePagerAdapter {
        public SocialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            // Tab count follows the name array, not the link list.
            return socialNetworks.length;
        }

        public Fragment getItem(int position) {
            // Each page loads its link as a URL with no base URL and no title.
            return WebViewFragment.newInstance(links.get(position),true,"");
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the data set changes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is upper-cased, so "twitter" shows as "TWITTER".
            return socialNetworks[position % socialNetworks.length].toUpperCase();
        }
    }

}
