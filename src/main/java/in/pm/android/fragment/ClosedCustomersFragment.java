/*
 * Lists the broker's closed deals from the local ClosedCustomer table and opens a detail screen
 * for the tapped one. onCreateView reads all rows. When the table is empty it fetches the deals
 * from the server, inserts each one and then reloads; otherwise it reloads at once.
 * refreshCustomerData re-queries the rows in descending Id order, puts the count in the title and
 * installs a new adapter, and onItemClick indexes into the list it leaves behind. The database
 * helper opened in onCreateView is closed in onDestroy.
 */
package in.pm.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.ClosedCustomersAdapter;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ClosedCustomer;
import in.pm.android.model.FetchClosedCustomerResponse;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ClosedCustomersFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ClosedCustomersFragment.class.getSimpleName();
    /**
     * A single instance is kept in this static field and returned by getInstance, so every caller
     * gets the same fragment object for the life of the process.
     */
    private static Fragment fragment;
    private View view;
    private Context mContext;
    private List<ClosedCustomer> closedCustomersList = new ArrayList<>();
    private ClosedCustomersAdapter customersAdapter;
    private RoomysDatabaseHelper databaseHelper;
    private ListView closedCustomersListView;
    private TextView noTextView;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    private TextView title;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new ClosedCustomersFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_closed_customers, container, false);
        closedCustomersListView = (ListView) view.findViewById(R.id.closedCustomersLv);
        noTextView = (TextView) view.findViewById(R.id.emptyTv);
        title = (TextView) view.findViewById(R.id.title);
        databaseHelper = new RoomysDatabaseHelper(mContext);
        closedCustomerLongDao = databaseHelper.getClosedCustomerLongDao();
        // This first adapter wraps the initial list; refreshCustomerData replaces it with a new
        // adapter rather than updating it, because closedCustomersList is reassigned to a
        // different list.
        customersAdapter = new ClosedCustomersAdapter(mContext, closedCustomersList);
        closedCustomersListView.setAdapter(customersAdapter);
        // emptyTv is shown whenever the adapter has no rows, for example while the server fetch is
        // running.
        closedCustomersListView.setEmptyView(noTextView);
        closedCustomersListView.setOnItemClickListener(this);

        try {
            // If the query throws, closedCustomersList keeps its previous value, which is the
            // empty list on first creation, so the size check below starts a server fetch.
            closedCustomersList = closedCustomerLongDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only an empty local table triggers the server fetch; once any row exists, later views
        // are built from the local table alone.
        if (closedCustomersList.size() == 0) {
            fetchClosedCustomers();
        } else {
            refreshCustomerData();
        }

        return view;
    }

    /**
     * Posts username and mobile_id as UTF-8 JSON with the stored token and expects a list of
     * closed deals back. The progress dialog belongs to this call alone and is dismissed in both
     * callbacks, except when the fragment has already left its activity.
     */
    private void fetchClosedCustomers() {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Loading customers..");
        progressDialog.show();
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        try {
            body.put("username", PropertyManagerApp.userName);
            body.put("mobile_id", PropertyManagerApp.mobile_id);
            ApiService apiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedInput = null;
            Log.d(TAG, "json data sending " + body.toString());
            try {
                typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            apiService.getClosedCustomer(PropertyManagerApp.token, typedInput, new Callback<List<FetchClosedCustomerResponse>>() {
                @Override
                public void success(List<FetchClosedCustomerResponse> fetchClosedCustomerResponse, Response response) {
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    // A null body ends the call with nothing saved and no refresh, so the list
                    // stays as it was.
                    if (fetchClosedCustomerResponse == null) {
                        return;
                    }
                    // An empty list still goes through saveClosedCustomerToDb, which inserts
                    // nothing and refreshes the title to a count of 0.
                    saveClosedCustomerToDb(fetchClosedCustomerResponse);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // An HTTP error (the server's reply to a login conflict) offers the user a
                    // logout. Kinds other than NETWORK and HTTP are only logged.
                    if (retrofitError.getKind() != RetrofitError.Kind.HTTP) {
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        SingleButtonCustomDialog dialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
                        if (dialog != null) {
                            getFragmentManager().beginTransaction().commitAllowingStateLoss();
                            dialog.show(getFragmentManager(), "");
                            dialog.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only a click on the okBtn view logs the user out; any other
                                    // view passed to the listener is ignored.
                                    if (v.getId() == R.id.okBtn) {
                                        GeneralUtil.performLogout(mContext);
                                    }
                                }
                            });
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each server entry to a new ClosedCustomer and inserts it, copying only non-null fields
     * so that missing ones keep the model's defaults. refreshCustomerData runs once, after the
     * loop. create is used for every entry, so nothing is matched against existing rows; this path
     * runs from onCreateView only when the table was empty.
     */
    private void saveClosedCustomerToDb(List<FetchClosedCustomerResponse> responseArrayList) {
        for (int i = 0; i < responseArrayList.size(); i++) {
            ClosedCustomer model = new ClosedCustomer();
            FetchClosedCustomerResponse response = responseArrayList.get(i);
            if (response.getCustomer_name() != null) {
                model.setCustomerName(response.getCustomer_name());
            }
            if (response.getCustomer_number() != null) {
                model.setCustomerPhone(response.getCustomer_number());
            }
            // closedByBroker becomes false only for the exact string "0"; any other non-null
            // value, such as "1", becomes true, and null leaves the default.
            if (response.getClosedByBroker() != null) {
                if (response.getClosedByBroker().equals("0")) {
                    model.setClosedByBroker(false);
                } else {
                    model.setClosedByBroker(true);
                }
            }
            if (response.getAddress() != null) {
                model.setAddress(response.getAddress());
            }
            if (response.getDeposit() != null) {
                model.setDeposit(response.getDeposit());
            }
            if (response.getRent() != null) {
                model.setRent(response.getRent());
            }
            if (response.getPropertyFor() != null) {
                model.setPropertyFor(response.getPropertyFor());
            }
            if (response.getBhk() != null) {
                model.setBhk(response.getBhk());
            }
            if (response.getHouseType() != null) {
                model.setHouseType(response.getHouseType());
            }
            // The broker id is taken from the logged-in userName, and only when the entry has a
            // customer id.
            if (response.getCustomer_id() != null) {
                model.setCustomerId(response.getCustomer_id());
                model.setBroker_id(PropertyManagerApp.userName);
            }
            if (response.getTimeOfClosing() != null) {
                model.setTimeOfClosing(response.getTimeOfClosing());
            }
            if (response.getActualRent() != null) {
                model.setActualRent(response.getActualRent());
            }
            if (response.getActualDeposit() != null) {
                model.setActualDeposit(response.getActualDeposit());
            }
            if (response.getTokenAmount() != null) {
                model.setTokenAmount(response.getTokenAmount());
            }

            // A failed insert is logged, and the loop goes on to the next entry.
            try {
                closedCustomerLongDao.create(model);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        refreshCustomerData();
    }

    private void refreshCustomerData() {
        try {
            // Rows come back in descending Id order, so the list shows the highest Id first.
            QueryBuilder<ClosedCustomer, Long> queryBuilder = closedCustomerLongDao.queryBuilder();
            queryBuilder.orderBy("Id", false);
            queryBuilder.orderBy("Id", false);
            // On SQLException the old list stays, and the title and adapter are still rebuilt from
            // it.
            closedCustomersList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // For example, 3 rows give the title "Closed customers ( 3)".
        title.setText("Closed customers " + "( " + closedCustomersList.size() + ")");

        // A new adapter is needed because closedCustomersList now refers to a different list
        // object from the one the previous adapter holds.
        customersAdapter = new ClosedCustomersAdapter(getActivity(), closedCustomersList);
        closedCustomersListView.setAdapter(customersAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // position indexes closedCustomersList, which lines up with the rows shown because
        // refreshCustomerData sets the list and the adapter together. Only the customer's name is
        // passed on, not an id.
        Intent intent = new Intent(mContext, MainHolderActivity.class);
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.CLOSED_CUSTOMERS_TABBED_FRAGMENGT);
        intent.putExtra("customerName", closedCustomersList.get(position).getCustomerName());
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The helper is closed in onDestroy, not onDestroyView, so it stays open while the
        // fragment exists without a view.
        super.onDestroy();
        if (databaseHelper != null) {
            if (databaseHelper.isOpen()) {
                databaseHelper.close();
            }
        }
    }
}
