/*
 * Lists the ClosedCustomer rows from the local ORMLite table whose customerName column equals the
 * name passed in the fragment arguments. onCreate reads that name, and onCreateView runs the query
 * and binds the results to a RequirementsAdapter. With no name, or if the query fails, no adapter
 * is set and the list shows its empty view.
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
import in.pm.android.adapter.RequirementsAdapter;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ClosedCustomer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RequirementsFragment extends Fragment{

    private static final String TAG = ClosedCustomersFragment.class.getSimpleName();

    private Context mContext;
    private List<ClosedCustomer> closedCustomersList = new ArrayList<ClosedCustomer>();
    private ListView requirementListView;
    private RequirementsAdapter requirementsAdapter;
    private RoomysDatabaseHelper databaseHelper;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    private TextView noTextView;
    private String customerName;
    private View view;

    /**
     * Returns a new instance for each customer, so each caller sets its own arguments.
     */
    public static Fragment getInstance() {
        return new RequirementsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name must be set with setArguments before the fragment is created; without it,
        // customerName stays null and no query runs.
        if (getArguments() != null) {
            customerName = getArguments().getString("customerName");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_requirement, container, false);

        requirementListView = (ListView) view.findViewById(R.id.requirementsLv);
        noTextView = (TextView) view.findViewById(R.id.emptyTv);
        databaseHelper = new RoomysDatabaseHelper(mContext);
        closedCustomerLongDao = databaseHelper.getClosedCustomerLongDao();

        if (customerName != null) {
            QueryBuilder<ClosedCustomer, Long> queryBuilder = closedCustomerLongDao.queryBuilder();

            try {
                // eq builds a WHERE clause with an equality test on that column, so only rows
                // stored with exactly this name come back.
                queryBuilder.where().eq("customerName", customerName);
                closedCustomersList = queryBuilder.query();
                requirementsAdapter = new RequirementsAdapter(mContext, closedCustomersList);
                requirementListView.setAdapter(requirementsAdapter);
            } catch (SQLException e) {
                // On an SQL failure the error is printed and the list is left with no adapter.
                e.printStackTrace();
            }
        }

        // The empty view appears when the list has no adapter or the adapter reports no rows,
        // which covers both the no-name case and the no-match case.
        requirementListView.setEmptyView(noTextView);

        return view;

    }
}
