/*
 * Builds the drawer's list as a white ListView and ties it to the DrawerLayout that the activity
 * hands over. The action bar's home button opens the drawer. A row click closes it and then
 * reports the position to the activity stored in onAttach.
 */
package br.com.evnotix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.evnotix.layout.MenuAdapter;

/**
 * The side menu: the list that the drawer opens from the action bar's button. A row chosen there is
 * reported to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

	/** The activity that holds the menu receives the chosen row. */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the hosting activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(getResources().getColor(android.R.color.white));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This relies on setUp having run, because before it both mDrawerLayout and
				// mFragmentContainerView are null.
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return mDrawerListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The drawer opens and closes the view this fragment sits in, so fragmentId must name that
		// container.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without this the fragment is not offered onOptionsItemSelected, and the home button
		// would not open the drawer.
		setHasOptionsMenu(true);
	}

	public void setAdapter(MenuAdapter adapter) {
		// mDrawerListView exists only after onCreateView has run, so call this once the view is
		// created.
		mDrawerListView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
