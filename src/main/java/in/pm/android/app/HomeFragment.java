package in.pm.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.pm.android.R;
import in.pm.android.fragment.NewsFeedFragment;
import in.pm.android.fragment.TabbedFragment;

/**
 * The home screen (drawer rows 0 and 1): the user's listings, customers, broker network and news
 * as tabs.
 */
public class HomeFragment extends Fragment {

    public static Fragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        FragmentTabHost tabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
        // The tab screens are nested in this fragment through the child fragment manager.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("listings").setIndicator("My Listings"), MyListingFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("customers").setIndicator("Customers"), CustomerListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("network").setIndicator("Network"), TabbedFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News"), NewsFeedFragment.class, null);
        return v;
    }
}
