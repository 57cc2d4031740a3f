/*
 * Builds the navigation drawer's list of section titles as a plain white ListView and passes each
 * choice on to the hosting activity. onCreateView makes the list. setUp is called by the activity
 * with this fragment's view id and the DrawerLayout, and stores the two views that the click
 * handler and isDrawerOpen both read, so it must run before either is used. Each opening or
 * closing of the drawer makes the activity rebuild its options menu.
 */
package com.galdetor.nairobinews.nairobinews;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of sections. Choosing one closes the drawer and hands its position to the
 * activity, which implements NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity implements this; position is the 0-based row of the tapped title.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Stays null until setUp runs.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is built in code rather than inflated, so the fragment needs no layout of its
        // own.
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // In the order of HomeActivity.onSectionAttached, which numbers them from 1.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.home_category_title),
                getString(R.string.featured_category_title),
                getString(R.string.blogs_category_title),
                getString(R.string.chillax_category_title),
                getString(R.string.sports_category_title),
                getString(R.string.life_category_title),
                getString(R.string.jobs_category_title)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer starts closing before the activity reacts to the choice; if the
                // activity does not implement NavigationDrawerCallbacks, the cast throws
                // ClassCastException.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        return listView;
    }

    /**
     * fragmentId is the id of this fragment's view in drawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The id is looked up in the activity's views, so the activity's content must already
        // contain this fragment.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The activity's options menu depends on isDrawerOpen, so it is built again on each change.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
