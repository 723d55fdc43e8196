/*
 * Shows one closed customer as two tabs, closure history and requirements, in a FragmentTabHost
 * inside this fragment. newInstance stores the customer name under "customerName", and
 * onCreateView hands those same arguments to both tab fragments. The host creates the tab
 * fragments through the child fragment manager into R.id.realtabcontent.
 */
package in.pm.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.pm.android.R;

/**
 * One closed customer: tabs with the closure history and the requirements, both read by
 * customerName.
 */
public class ClosedCustomerTabbedFragment extends Fragment {

    /**
     * Create the fragment through this method, since onCreateView forwards only getArguments; a
     * fragment made without it gives the tabs no customer name.
     */
    public static Fragment newInstance(String customerName) {
        ClosedCustomerTabbedFragment fragment = new ClosedCustomerTabbedFragment();
        Bundle args = new Bundle();
        args.putString("customerName", customerName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_closed_customer_tabbed, container, false);
        FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before addTab, and the child fragment manager ties the tab fragments to
        // this fragment's lifecycle.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        // The tab host builds each tab's fragment from its class with these arguments.
        tabHost.addTab(tabHost.newTabSpec("Tab1").setIndicator("Closure History"),
                ClosureHistoryFragment.class, getArguments());
        tabHost.addTab(tabHost.newTabSpec("Tab2").setIndicator("Requirements"),
                RequirementsFragment.class, getArguments());
        return view;
    }
}
