/*
 * Hosts the broker network screen as a four-page ViewPager: market feed, the user's own feeds,
 * shortlisted feeds and the broker network. onCreateView fetches the app's analytics tracker,
 * attaches a state-saving pager adapter built on the child fragment manager, and reports a screen
 * view for the tab. Each page comes from its fragment's shared getInstance(), and a further screen
 * view is reported whenever the adapter creates a page.
 */
package in.pm.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.pm.android.R;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.brokerNetwork.BrokerNetworkFragment;

import java.util.Locale;

/**
 * Main Tabbed Fragment for Broker Network
 */

public class TabbedFragment extends Fragment {
    public static final String TAG = TabbedFragment.class.getSimpleName();
    private Tracker mTracker;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;


    public static TabbedFragment newInstance() {
        return new TabbedFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bind View Pagers
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewpager_network, container, false);

        //Get tracker.
        PropertyManagerApp application = (PropertyManagerApp) getActivity().getApplication();
        // The tracker has to be set before any sendScreenImageName call, which is why it is
        // fetched before the adapter is attached.
        mTracker = application.getDefaultTracker();

        // The child fragment manager keeps the pages nested inside this fragment rather than in
        // the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        sendScreenImageName("Network Tab");
        return v;
    }


    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls this when it has to build a page, so the screen hit is sent on page
         * creation rather than each time a tab is seen. Any position above 2 gets the network
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment ret;
            if (position == 0) {
                sendScreenImageName(BroadcastListFragment.class.getSimpleName());
                ret = BroadcastListFragment.getInstance();
            } else if (position == 1) {
                sendScreenImageName(MyBroadcastFragment.class.getSimpleName());
                ret = MyBroadcastFragment.getInstance();
            } else if(position == 2) {
                sendScreenImageName(ShortlistedFeedFragment.class.getSimpleName());
                ret = ShortlistedFeedFragment.getInstance();
            } else {
                sendScreenImageName(BrokerNetworkFragment.class.getSimpleName());
                ret = BrokerNetworkFragment.getInstance();
            }
            return ret;
        }

        @Override
        public int getCount() {
            // Matches the four titles that getPageTitle knows about.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale.getDefault();
            // Stays null for any position outside 0 to 3.
            String title = null;
            switch (position) {
                case 0:
                    title = "Market Feed >>";
                    break;
                case 1:
                    title = "<< My Feeds >>";
                    break;
                case 2:
                    title = "<< Shortlisted Feeds >>";
                    break;
                case 3:
                    title = "<< My Network";
                    break;
            }
            return title;
        }
    }

    private void sendScreenImageName(String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen --> " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
