/*
 * Shows the customers whose active column is false, newest id first, with a count in the title, or
 * an empty-state text when there are none. onCreateView inflates the layout, opens a database
 * helper and runs the query once. onResume runs the same query again through
 * loadInactiveCustomerList and rebuilds the adapter, so edits made on other screens appear when
 * the fragment returns. The adapter reports count changes back through countChanged, which
 * rewrites the title. The helper opened in onCreateView is closed in onDestroy.
 */
package in.pm.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Customer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerInactiveListFragment extends Fragment implements InactiveCustomerListAdapter.OnListingsCountChanged {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView mListingsList ;
    private InactiveCustomerListAdapter mCustomerAdpater  ;
    private int activeListingsCount, inactiveListingsCount;
    private static Fragment fragment = null;
    private List<Customer> customerList=new ArrayList<>();
    private View rootView ;
    private TextView noCustomerTv ;
    private RoomysDatabaseHelper dbHelper;
    private Dao<Customer, Long> customerDao;
    private TextView inactive_title;
    /**
     * Returns one cached instance held in a static field; every call after the first gets the same
     * object, while newInstance builds a new fragment on each call.
     */
    public static Fragment getInstance(){
        if (fragment == null) {
            fragment = new CustomerInactiveListFragment();
        }
        return fragment;
    }

    public static CustomerInactiveListFragment newInstance(int sectionNumber) {
        CustomerInactiveListFragment fragment = new CustomerInactiveListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            getArguments().getInt(ARG_SECTION_NUMBER);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.frag_inactive_customer_list, container, false);
        noCustomerTv=(TextView)rootView.findViewById(R.id.empty);
        inactive_title=(TextView)rootView.findViewById(R.id.inactive_title);
        dbHelper=new RoomysDatabaseHelper(getActivity());
        customerDao=dbHelper.getCustomerDao();
        mListingsList = (ListView)rootView.findViewById(R.id.post_listview);
        // The filter keeps only rows with active == false, and orderBy with false sorts id
        // descending.
        QueryBuilder<Customer, Long> queryBuilder = customerDao.queryBuilder();
        try {
            queryBuilder.where().eq("active", false);
            queryBuilder.orderBy("id", false);
            customerList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no rows, the list is hidden and the empty text shown, but the title keeps whatever
        // count it last had.
        if (customerList == null || customerList.size() == 0) {
            mListingsList.setVisibility(View.GONE);
            noCustomerTv.setVisibility(View.VISIBLE);
        }else{
            // The title carries the row count, e.g. three inactive rows give "Inactive Customers
            // (3)".
            inactive_title.setText("Inactive Customers ("+customerList.size()+")");
            mListingsList.setVisibility(View.VISIBLE);
            noCustomerTv.setVisibility(View.GONE);
            // Passing this as the listener lets the adapter call countChanged when its row count
            // changes.
            mCustomerAdpater = new InactiveCustomerListAdapter(getActivity(), customerList, getFragmentManager(), this);
            mListingsList.setAdapter(mCustomerAdpater);
        }

        return rootView ;
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so on first display the query runs twice; later resumes
        // pick up rows changed while the fragment was paused.
        loadInactiveCustomerList();
    }

    /**
     * Depends on customerDao and the views assigned in onCreateView. If the query throws,
     * customerList keeps its previous contents and the screen is redrawn from them.
     */
    private void loadInactiveCustomerList()  {
        QueryBuilder<Customer, Long> queryBuilder = customerDao.queryBuilder();
        try {
            queryBuilder.where().eq("active", false);
            queryBuilder.orderBy("id", false);
            customerList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (customerList == null || customerList.size() == 0) {
            mListingsList.setVisibility(View.GONE);
            noCustomerTv.setVisibility(View.VISIBLE);
        }else{
            inactive_title.setText("Inactive Customers ("+customerList.size()+")");
            mListingsList.setVisibility(View.VISIBLE);
            noCustomerTv.setVisibility(View.GONE);
            mCustomerAdpater = new InactiveCustomerListAdapter(getActivity(), customerList, getFragmentManager(), this);
            mListingsList.setAdapter(mCustomerAdpater);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records in the host activity's static field that screen 2 is current; the
        // active-customer list writes the same value.
        MainHolderActivity.currentFragment=2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void countChanged(int count) {
        // Updates only the title; the list content stays as the adapter holds it.
        inactive_title.setText("Inactive Customers ("+count+")");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is closed only if it is still open.
        if (dbHelper != null && dbHelper.isOpen()) {
            dbHelper.close();
        }
    }

}
