/*
 * Shows the closed-deal rows saved locally for one customer, matched by exact customerName.
 * onCreate reads the name from the fragment arguments. onCreateView queries the ClosedCustomer
 * table and binds the result to a ClosureAdapter. With no name, or on a query error, no adapter is
 * set and the empty view is shown instead.
 */
package in.pm.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.adapter.ClosureAdapter;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ClosedCustomer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClosureHistoryFragment extends Fragment {

    private static final String TAG = ClosureHistoryFragment.class.getSimpleName();
    private Context mContext;
    private View view;
    private List<ClosedCustomer> closedCustomersList = new ArrayList<>();
    private ClosureAdapter closureAdapter;
    private RoomysDatabaseHelper databaseHelper;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    private ListView closedListView;
    private TextView noTextView;
    private String customerName;

    /**
     * Returns a new instance for each customer. customerName is read from that instance's
     * arguments in onCreate.
     */
    public static Fragment getInstance() {
        // No arguments are set here, so the caller has to supply a Bundle with "customerName"
        // before the fragment is created; otherwise customerName stays null and the list stays
        // empty.
        return new ClosureHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerName = getArguments().getString("customerName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_closure_history, container, false);
        closedListView = (ListView) view.findViewById(R.id.requirementsLv);
        noTextView = (TextView) view.findViewById(R.id.emptyTv);
        databaseHelper = new RoomysDatabaseHelper(mContext);
        closedCustomerLongDao = databaseHelper.getClosedCustomerLongDao();

        if (customerName != null) {
            QueryBuilder<ClosedCustomer, Long> queryBuilder = closedCustomerLongDao.queryBuilder();
            try {
                // The match is exact on the customerName column, so customers who share a name
                // share one history, and a name written differently finds nothing.
                queryBuilder.where().eq("customerName", customerName);
                closedCustomersList = queryBuilder.query();
                closureAdapter = new ClosureAdapter(mContext, closedCustomersList);
                closedListView.setAdapter(closureAdapter);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The empty view also shows when no adapter was set at all, because a ListView with a null
        // adapter counts as empty.
        closedListView.setEmptyView(noTextView);
    return view;
    }
}
