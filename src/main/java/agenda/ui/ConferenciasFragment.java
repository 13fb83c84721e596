/*
 * Builds the conference programme as a day pager. onActivityCreated reads the event days and their
 * labels from NetworkUtils and attaches an adapter that creates one ConferenceListFragment per
 * day. Both lists are read by the same position, so they must have the same length and order.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.rentador.congresoaecc.R;

import java.util.Date;
import java.util.List;

/**
 * The conference programme: one pager page per event day, each the list of that day's sessions.
 */
public class ConferenciasFragment extends Fragment {

	ViewPager viewPager;
	private List<Date> days;
	private List<String> dayLabels;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		days = NetworkUtils.getDays();
		// Labelled as the agenda's day tabs.
		dayLabels = NetworkUtils.getDayLabels("dd MMM");

		viewPager = (ViewPager) getView().findViewById(R.id.pagerConferencias);
		viewPager.setAdapter(new ConferencesPagerAdapter(getChildFragmentManager()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from container are applied to the root.
		return inflater.inflate(R.layout.fragment_conferencias_viewpager, null, false);
	}

	/**
	 * Adapter of the day pages. The pager shows the menu of the page in front only.
	 */
	class ConferencesPagerAdapter extends FragmentStatePagerAdapter {
		public ConferencesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is tied to the day at its position. The other arguments are passed as they
			// stand.
			ConferenceListFragment page = ConferenceListFragment.forDate(days.get(position), "", true, "");
			// The list's search menu shows only when its creator asks for it.
			page.setHasOptionsMenu(true);
			return page;
		}

		public int getCount() {
			// The count comes from days, so every position is also used to index dayLabels.
			return days.size();
		}

		public CharSequence getPageTitle(int position) {
			// Upper-cased in the device's default locale.
			return dayLabels.get(position).toUpperCase();
		}
	}
}
