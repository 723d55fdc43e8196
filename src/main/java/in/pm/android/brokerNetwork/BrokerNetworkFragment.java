/*
 * Shows the signed-in user's broker connections in a list, loaded as soon as the view exists.
 * onCreateView builds an empty list, its adapter and the click handlers. onViewCreated then shows
 * a progress dialog and starts getConnectionsList, which posts the stored user id and mobile id as
 * JSON. On reply it closes the dialog, acts on the status and hands any rows to the adapter.
 * Tapping a row puts that connection's username in a static field of PropertyManagerApp and opens
 * the profile page, and both add buttons open the broker search page.
 */
package in.pm.android.brokerNetwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.ConnectionsData;
import in.pm.android.model.ConnectionsRSVP;
import in.pm.android.model.ConnectionsResponse;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class BrokerNetworkFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created by the first getInstance call and then returned by every later one; nothing in this
     * class resets it.
     */
    private static Fragment fragment;
    private static final String TAG = BrokerNetworkFragment.class.getSimpleName();
    private Context mContext;
    private ListView mBrokerListView;
    private BrokerNetworkListAdapter networkListAdapter;
    private Button mAddBokerBtn;
    private SharedPreferences userPreferences;
    private LinearLayout emptyLayout;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts as the same list object the adapter receives, and the success callback later points
     * it at the server's list, which onItemClick indexes by row position.
     */
    private List<ConnectionsData> connectionsDataList;
    private String userName, mobileId;
    private ImageView addAgentIv;
    private ProgressDialog progressDialog;

    /**
     * Lazy single instance with no locking, so two threads calling it at once could each create a
     * fragment.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new BrokerNetworkFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fragment_broker_network_layout, container, false);
        mContext = getActivity();
        connectionsDataList = new ArrayList<>();
        mBrokerListView = (ListView) mView.findViewById(R.id.broker_nw_list);
        mAddBokerBtn = (Button) mView.findViewById(R.id.addBrokerBtn);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.emptyLayout);
        addAgentIv = (ImageView) mView.findViewById(R.id.mAddAgentBtn);
        mLayoutInflater = LayoutInflater.from(mContext);
        // The adapter is given the same list object held in connectionsDataList.
        networkListAdapter = new BrokerNetworkListAdapter(mContext, connectionsDataList);
        mBrokerListView.setAdapter(networkListAdapter);
        mAddBokerBtn.setOnClickListener(this);
        addAgentIv.setOnClickListener(this);
        mBrokerListView.setOnItemClickListener(this);
        // The ListView shows emptyLayout whenever the adapter has no rows, including while the
        // first request is still running.
        mBrokerListView.setEmptyView(emptyLayout);
        return mView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is created after the view exists and just before the request, so both
        // callbacks can dismiss it.
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Loading Connections...");
        progressDialog.show();
        // Only starts the request; the result arrives later through the Retrofit callback.
        getConnectionsList();
    }

    @Override
    public void onClick(View v) {
        // Both ids open MainHolderActivity on the same SEARCH_BROKER_FRAGMENT page.
        switch (v.getId()) {
            case R.id.addBrokerBtn:
                Intent searchBrokerScreen = new Intent(mContext, MainHolderActivity.class);
                searchBrokerScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.SEARCH_BROKER_FRAGMENT);
                startActivity(searchBrokerScreen);
                break;

            case R.id.mAddAgentBtn:
                Intent addAgentScreen = new Intent(mContext, MainHolderActivity.class);
                addAgentScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.SEARCH_BROKER_FRAGMENT);
                startActivity(addAgentScreen);
                break;
        }
    }

    private void getConnectionsList() {
        // Reads the same "broker_preference" store as onItemClick and BrokerSearchFragment; a
        // missing key is sent as an empty string.
        userPreferences = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        userName = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id", "");
        RetrofitClient retroClient = new RetrofitClient();
        // The request body takes the shape {"App_Key": ..., "data": {"username": ..., "mobile_id":
        // ...}}.
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("mobile_id", mobileId);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput requestBody = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                // Java guarantees UTF-8, so the catch below is not expected to run; if it did,
                // requestBody would stay null.
                requestBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The auth token comes from the static PropertyManagerApp.token rather than from
            // preferences, which is where BrokerSearchFragment gets its token.
            brokerNetworkApiService.getConnections(PropertyManagerApp.token, requestBody, new Callback<ConnectionsResponse>() {

                @Override
                public void success(ConnectionsResponse connectionsResponse, Response response) {
                    // The dialog is closed before the detached check so it never stays on screen
                    // after a late reply.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null activity means the fragment has left its activity, so no toast,
                    // dialog or list update is attempted.
                    if (getActivity() == null) return;
                    if (connectionsResponse != null) {
                        ConnectionsRSVP rsvp = connectionsResponse.getRSVP();
                        if (rsvp != null) {

                            // Status 1 with no (or a null) list hides the add-agent icon and shows a toast.
                            // Status 1 with rows shows the icon.
                            if (rsvp.getStatus() == 1) {

                                if (rsvp.getData() == null || rsvp.getData().size() == 0) {
                                    addAgentIv.setVisibility(View.GONE);
                                    Toast.makeText(mContext, "No connections found", Toast.LENGTH_SHORT).show();
                                } else {
                                    addAgentIv.setVisibility(View.VISIBLE);
                                }
                            }

                            // Status 0 shows the logout dialog, and logout runs only when the
                            // clicked view is okBtn. The method then carries on below, so any rows
                            // in the same reply are still shown.
                            if (rsvp.getStatus() == 0) {
                                SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!",
                                        "You will be logged out, login back to continue using the app.", "Logout");
                                if (logoutDialog != null) {
                                    logoutDialog.show(getFragmentManager(), "");

                                    logoutDialog.setBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (v.getId() == R.id.okBtn) {
                                                GeneralUtil.performLogout(mContext);
                                            }
                                        }
                                    });
                                }
                            }

                            // The field is reassigned even when the data is null. Rows go to the
                            // adapter only when the list is non-empty, so an empty reply leaves
                            // the earlier rows on screen.
                            connectionsDataList = rsvp.getData();
                            if (connectionsDataList != null && connectionsDataList.size() != 0) {
                                networkListAdapter.swapItems(connectionsDataList);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d(TAG, "error = " + retrofitError.toString());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Only a NETWORK failure produces a toast; HTTP, CONVERSION and UNEXPECTED
                    // failures just log and close the dialog.
                    if (retrofitError.getKind() != null)
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK) && getActivity() != null) {
                            Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                }
            });

        } catch (JSONException e) {
            // The puts here only store strings and JSON objects under non-null keys, so this
            // handler is not expected to run; if it did, no request would be sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(TAG, "On Item Clicked");
        // The preferences are read again here, but only mobileId is used, in the log line below.
        userPreferences = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        userName = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id", "");
        Log.d("devlog", "device id" + mobileId);
        Intent intent = new Intent(mContext, MainHolderActivity.class);
        // The profile page learns which user to show through the static
        // PropertyManagerApp.otherProfileId, set before the activity starts. For example, tapping
        // position 2 selects the third entry's username.
        PropertyManagerApp.otherProfileId = connectionsDataList.get(position).getUsername();
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
        mContext.startActivity(intent);
    }

}
