/*
 * Builds the drawer list from the saved broker name plus six fixed labels. A tap on any row, and
 * the start-up call from setUp, go through selectItem, which marks the row, closes the drawer and
 * reports the position to the hosting activity. The host must implement NavigationDrawerCallbacks,
 * which onAttach casts to. The host must also call setUp so the drawer layout and its container
 * view are known; until then, opening and closing the drawer do nothing.
 */
package in.pm.android.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.pm.android.R;
import in.pm.android.adapter.LandingAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The left drawer of LandingActivity: the profile header (row 0) and the items Home, Profile,
 * Closed customers, Inactive listings, Appointments and Logout (rows 1 to 6, the positions
 * LandingActivity.onNavigationDrawerItemSelected switches on).
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Row 0 opens the home screen too; LandingActivity ignores a first selection of row 1, so the
     * start-up selection uses row 0.
     */
    private int mCurrentSelectedPosition = 0;
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The header row shows the saved name, or an empty row when no name is saved.
        String name = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE)
                .getString("name", "");
        List<String> rows = new ArrayList<>(Arrays.asList(name, "Home", "Profile", "Closed Customers",
                "Inactive Listings", "Appointments", "Logout"));
        mDrawerListView.setAdapter(new LandingAdapter(getActivity(), rows));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Re-checks the remembered row whenever the view is rebuilt, since the position outlives
        // the view.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Binds the drawer to the activity's DrawerLayout and opens the home screen.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view found here is what isDrawerOpen, closeDrawer and openDrawer pass to
        // the DrawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        selectItem(mCurrentSelectedPosition);
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // Checked for null so selectItem still works if it runs before the list view exists.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // The drawer is closed before the host is told, for every row, Logout included.
        closeDrawer();
        // Null after onDetach, so a late selection reaches no host.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's drawer icon opens and closes the drawer.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            // Returning true marks the home press as handled here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is no longer referenced or called.
        mCallbacks = null;
    }
}
