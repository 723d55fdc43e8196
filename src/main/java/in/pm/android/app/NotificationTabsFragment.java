/*
 * Hosts two tabs in a FragmentTabHost built in code: "Notifications" (NotifyListFragment) and
 * "Requests" (NotificationListFragment). An instance made by openTabInstance carries an argument
 * bundle. Such an instance resets the pending notification count when created. If its tab value is
 * non-empty, it switches to the Requests tab shortly after the view is built.
 */
package in.pm.android.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import in.pm.android.R;

public class NotificationTabsFragment extends Fragment implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;
    private static final String TAG = NotificationTabsFragment.class.getSimpleName();
    /**
     * getInstance fills and reuses this static instance, while openTabInstance always builds a
     * fresh fragment and leaves this field untouched.
     */
    public static Fragment fragment;
    private Handler handler = new Handler();
    private String openTab;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new NotificationTabsFragment();
        }
        return fragment;
    }

    public static NotificationTabsFragment openTabInstance(String tabType) {
        NotificationTabsFragment fragment = new NotificationTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("openTab", tabType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only instances with arguments, such as those from openTabInstance, reset the pending
        // count; those from getInstance have none.
        if (getArguments() != null) {
            openTab = getArguments().getString("openTab");
            PropertyManagerApp.setPendingNotificationsCount(0);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The tab host is created in code and returned as the root view. The child fragment
        // manager nests the tab fragments inside this one.
        tabHost = new FragmentTabHost(getActivity());
        tabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_notification_tabs_layout);

        tabHost.addTab(tabHost.newTabSpec("Tab1")
                        .setIndicator("Notifications"),
                NotifyListFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("Tab2")
                        .setIndicator("Requests"),
                NotificationListFragment.class, null);

        tabHost.setOnTabChangedListener(this);

        // The tab value is only checked for being non-empty; any such string selects index 1, the
        // Requests tab.
        if (openTab != null && !openTab.isEmpty()) {
            // The switch runs 200 ms later on the main-thread handler, after onCreateView has
            // returned the tab host.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabHost.setCurrentTab(1);

                }
            }, 200);
        }
        return tabHost;
    }

    /**
     * Tab changes are only logged; no other state depends on them.
     */
    @Override
    public void onTabChanged(String tabId) {
        int pos = tabHost.getCurrentTab();
        Log.d(TAG, "selected tab pos is " + pos);
    }
}
