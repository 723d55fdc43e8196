/*
 * Lists active customers from the local database, downloading them from the server first when the
 * local table is empty. onCreateView reads all rows; with none it shows a progress dialog and
 * calls fetchCustomers, whose success callback turns each response into a Customer, inserts it and
 * calls refreshCustomerData; otherwise refreshCustomerData runs directly. refreshCustomerData
 * reloads every row by Id descending, keeps the active ones and rebuilds the adapter. A receiver
 * for UPDATE_CUSTOMER_LIST, registered in onResume and unregistered in onStop, runs the same
 * refresh, and the database helper lives from onCreateView until onDestroy.
 */
package in.pm.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Customer;
import in.pm.android.model.FetchCustomers2Response;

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

public class CustomerListFragment extends Fragment implements View.OnClickListener, CustomerAdapter.OnCustomerCountChanged {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView mListingsList ;
    private ImageView mAddCustomer ;
    private CustomerAdapter mCustomerAdpater  ;
    private IntentFilter intentFilter ;
    private int activeListingsCount, inactiveListingsCount;
    /**
     * customerList holds every row from the last query; activeCustomerList is the filtered subset
     * the adapter shows.
     */
    private List<Customer> customerList = new ArrayList<>();
    private List<Customer> activeCustomerList=new ArrayList<>();
    private View rootView ;
    private TextView noCustomerTv ;
    private RoomysDatabaseHelper dbHelper;
    private Dao<Customer, Long> customerDao;
    private ProgressDialog progressDialog;
    private static final String TAG=CustomerListFragment.class.getSimpleName();

    public static CustomerListFragment newInstance() {
        CustomerListFragment fragment = new CustomerListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_customer_list, container, false);
        noCustomerTv = (TextView)rootView.findViewById(R.id.empty);
        dbHelper = new RoomysDatabaseHelper(getActivity());
        customerDao = dbHelper.getCustomerDao();
        mAddCustomer=(ImageView)rootView.findViewById(R.id.mAddCustomer);
        mAddCustomer.setOnClickListener(this);
        mListingsList = (ListView)rootView.findViewById(R.id.post_listview);
        // The list's empty view is the same view as noCustomerTv, so both paths show the one
        // empty-state text.
        mListingsList.setEmptyView(rootView.findViewById(R.id.empty));
        try {
            // If the query throws, customerList keeps its previous value, an empty list on first
            // creation, which leads to the server fetch below.
            customerList = customerDao.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        // An empty local table means nothing has been stored yet, so the dialog is shown before
        // fetchCustomers; both callbacks dismiss it.
        if(customerList.size()==0){
            progressDialog=AddPropertyFragment.createProgressDialog(getActivity(),"Loading Customers Data");
            progressDialog.show();
            fetchCustomers();
        }else {
            refreshCustomerData();
        }
        // The receiver is only built here; onResume, which runs after this method, registers it.
        intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_CUSTOMER_LIST);
        updateCustomerListBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null){
                    // The filter admits only this action, and the check keeps other actions from
                    // causing a refresh.
                    if(intent.getAction().equals(UPDATE_CUSTOMER_LIST)){
                        refreshCustomerData();
                    }
                }
            }
        };
        return rootView ;
    }

    /**
     * Action name that senders broadcast to make this list re-read the database.
     */
    public static final String UPDATE_CUSTOMER_LIST="update_customer_list";
    private BroadcastReceiver updateCustomerListBR;
    /**
     * Sends the username and mobileId from the app-wide static fields as a UTF-8 JSON body with
     * the stored token; the response arrives asynchronously in the callback below.
     */
    private void fetchCustomers(){
        String uname=PropertyManagerApp.userName;
        String mobileId=PropertyManagerApp.mobile_id;
        Log.d("rhea","device id"+mobileId);
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body=new JSONObject();
        try {
            body.put("username",uname);
            body.put("mobileId",mobileId);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            // UTF-8 is a charset every Java platform must support, so getBytes does not throw here
            // and in is set before the call.
            TypedInput in = null;
            try {
                in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            brokerNetworkApiService.fetchCustomers2(PropertyManagerApp.token, in, new Callback<List<FetchCustomers2Response>>() {
                @Override
                public void success(List<FetchCustomers2Response> customers2ResponseList, Response response) {
                    // The callback can arrive after the fragment has left its activity; with no
                    // activity there is no UI to touch, so it returns before the dialog and Toast.
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    // A null list changes nothing, an empty list only shows a Toast, and a
                    // non-empty list is stored and displayed.
                    if(customers2ResponseList!=null){
                        if(customers2ResponseList.size()==0){
                            Toast.makeText(getActivity(),"No customers in inventory",Toast.LENGTH_SHORT).show();
                        }else {
                            setCustomersData(customers2ResponseList);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() == null) return;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.d(TAG,"error = "+retrofitError.toString());
                    // Only network failures get a Toast; other failure kinds are only logged.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        Toast.makeText(getActivity(),"Bad network connection, try again later",Toast.LENGTH_SHORT) .show();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Each response field is copied only when non-null, so absent fields keep the Customer
     * defaults. Every customer is appended to customerList and inserted; a failed insert is logged
     * and the loop continues. The final refresh re-queries the table, replacing the in-memory list
     * with what was actually stored.
     */
    private void setCustomersData(List<FetchCustomers2Response> customers2ResponseList) {
        for(int i=0;i<customers2ResponseList.size();i++){
            Customer customer=new Customer();
            FetchCustomers2Response customers2Response=customers2ResponseList.get(i);
            if (customers2Response.getCustomerName() != null) {
                customer.setName(customers2Response.getCustomerName());
            }
            if (customers2Response.getContactNum() != null) {
                customer.setContactNo(customers2Response.getContactNum());
            }
            if (customers2Response.getStatus() != null) {
                // Status "0" marks the customer inactive and any other non-null value, such as
                // "1", marks it active; a null status leaves the default.
                if (customers2Response.getStatus().equals("0")) {
                    customer.setActive(false);
                } else {
                    customer.setActive(true);
                }
            }
            if (customers2Response.getAddress() != null) {
                customer.setAddress(customers2Response.getAddress());
            }
            if (customers2Response.getDeposit() != null) {
                customer.setDeposit(customers2Response.getDeposit());
            }
            if (customers2Response.getRent() != null) {
                customer.setRent(customers2Response.getRent());
            }
            if (customers2Response.getPropertyFor() != null) {
                customer.setProperty_for(customers2Response.getPropertyFor());
            }
            if (customers2Response.getHouseSize() != null) {
                customer.setHouseSize(customers2Response.getHouseSize());
            }
            if (customers2Response.getHouseType() != null) {
                customer.setHouseType(customers2Response.getHouseType());
            }
            if (customers2Response.getRoommates() != null) {
                customer.setRoommateCount(customers2Response.getRoommates());
            }
            // user_id is set to the current user name only when the server record has an id.
            if (customers2Response.getId() != null) {
                customer.setCustomerId(customers2Response.getId());
                customer.setUser_id(PropertyManagerApp.userName);
            }
            if(customers2Response.getLat()!=null){
                customer.setLatitude(customers2Response.getLat());
            }
            if(customers2Response.getLng()!=null){
                customer.setLongitude(customers2Response.getLng());
            }
            if(customers2Response.getSharedBy()!=null){
                customer.setSharedBy(customers2Response.getSharedBy());
            }
            if(customers2Response.getSharedByName()!=null){
                customer.setSharedByName(customers2Response.getSharedByName());
            }
            if(customers2Response.getAppointmentcount()!=null){
                customer.setAppointmentcount(customers2Response.getAppointmentcount());
            }
            if(customers2Response.getAppointmenttime()!=null){
                customer.setAppointmenttime(customers2Response.getAppointmenttime());
            }
            if(customers2Response.getAppointmentdate()!=null){
                customer.setAppointmentdate(customers2Response.getAppointmentdate());
            }
            customerList.add(customer);
            try {
                customerDao.create(customer);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        refreshCustomerData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume so rows added from the add-customer screen show up on return.
        getActivity().registerReceiver(updateCustomerListBR, intentFilter);
        refreshCustomerData();
    }

    private void refreshCustomerData(){
        try {
            QueryBuilder<Customer, Long> queryBuilder = customerDao.queryBuilder();
            // Sorts by Id descending, so the highest Id comes first.
            queryBuilder.orderBy("Id", false);
            queryBuilder.orderBy("Id", false);

            customerList=queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        // Cleared before refilling so repeated refreshes do not stack duplicate entries.
        activeCustomerList.clear();
        for(Customer cust: customerList){
            if(cust.isActive()){
                activeCustomerList.add(cust);
            }
        }
        // If every stored customer is inactive, the empty text is shown even though the table has
        // rows.
        if (activeCustomerList == null || activeCustomerList.size() == 0) {
            mListingsList.setVisibility(View.GONE);
            noCustomerTv.setVisibility(View.VISIBLE);
        }else{
            mListingsList.setVisibility(View.VISIBLE);
            noCustomerTv.setVisibility(View.GONE);
            // A new adapter is built on each refresh with this as its count listener.
            mCustomerAdpater = new CustomerAdapter(getActivity(), activeCustomerList, getFragmentManager(), this);
            mListingsList.setAdapter(mCustomerAdpater);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it keeps onStop from crashing in that case.
            getActivity().unregisterReceiver(updateCustomerListBR);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    @Override
    public void customerCountChanged(int count, boolean flag) {
        // Only flag true changes state: count becomes the active count and the inactive count
        // rises by one, e.g. count 4 gives active 4 and inactive one higher than before.
        if (flag) {
            activeListingsCount = count;
            inactiveListingsCount++;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same screen number 2 as the inactive-customer list writes.
        MainHolderActivity.currentFragment=2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mAddCustomer:
                // Opens the host activity again, with the DISPLAY_PAGE extra selecting the
                // add-customer screen.
                Intent addCustomerIntent = new Intent(getActivity(), MainHolderActivity.class);
                addCustomerIntent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
                startActivity(addCustomerIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreateView is closed here, only if still open.
        if (dbHelper != null && dbHelper.isOpen()) {
            dbHelper.close();
        }
    }

}
