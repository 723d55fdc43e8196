/*
 * Lets the user search brokers by keyword and open a result's profile. A tap on the search text or
 * the keyboard's search action calls searchBroker. It clears the old rows, checks the keyword and
 * calls getBrokerSearchResults, which posts the JSON request and fills the adapter when the reply
 * arrives. brokerList is first shared with the adapter, then replaced by the server list and
 * passed to swapItems, so onItemClick positions match the rows shown. The user id, mobile id and
 * auth token all come from the "broker_preference" store.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.BrokerData;
import in.pm.android.model.RSVP;
import in.pm.android.model.SearchResponse;
import in.pm.android.task.ClearDbtask;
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

public class BrokerSearchFragment extends Fragment implements View.OnClickListener , AdapterView.OnItemClickListener{

    private ListView searchResultsListView;
    private BrokerSearchAdapater brokerAdapter;
    private Context mContext;
    private EditText searchKeywordEt;
    private String searchKeyword;
    private TextView noResultsTextView, searchTextView;
    private SharedPreferences userPreferences;
    private ProgressDialog progressDialog;
    private static String TAG = BrokerSearchFragment.class.getName();
    private String username, mobileId;
    /**
     * Initialized here so the adapter receives a non-null list when the view is created.
     */
    private List<BrokerData> brokerList = new ArrayList<>();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        // The preferences are read once per view creation and reused by the search and item-click
        // methods.
        userPreferences =  getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        View mView = inflater.inflate(R.layout.fragment_broker_search, container, false);
        searchKeywordEt = (EditText) mView.findViewById(R.id.broker_search_et);
        searchTextView = (TextView) mView.findViewById(R.id.brokerSearchTv);
        searchResultsListView = (ListView) mView.findViewById(R.id.search_results_list);
        noResultsTextView = (TextView) mView.findViewById(R.id.noResults_tv);
        brokerAdapter = new BrokerSearchAdapater(mContext, brokerList);
        searchResultsListView.setAdapter(brokerAdapter);
        searchTextView.setOnClickListener(this);
        searchResultsListView.setOnItemClickListener(this);
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        searchKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBroker();
                    handled = true;

                }
                return handled;
            }
        });
        return mView;
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.brokerSearchTv:
            searchBroker();
            break;

        default:
            break;
    }
    }

    private void searchBroker() {
        // Old results are cleared before the keyword check, so even an empty keyword wipes the
        // list. After a swapItems the adapter and brokerList hold the same object, so clear()
        // empties the rows on screen.
        noResultsTextView.setVisibility(View.GONE);
        brokerList.clear();
        brokerAdapter.notifyDataSetChanged();
        // A new dialog is made on every call but shown only when a request is actually sent.
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Searching Agent...");
        // The check runs on the untrimmed text. For example, "  " passes, and an empty string is
        // sent as the search term.
        if (!searchKeywordEt.getText().toString().isEmpty()) {
            progressDialog.show();
            getBrokerSearchResults(searchKeywordEt.getText().toString().trim());
        }else{
            searchKeywordEt.setError("Enter a keyword !!");
        }
        // The keyboard is hidden in both branches.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchKeywordEt.getWindowToken(), 0);
    }


    private void getBrokerSearchResults(String keyword) {
        username = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id","");
        Log.d("devlog","device id"+mobileId);
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("mobile_id", mobileId);
            // The request body takes the shape {"App_Key": ..., "data": {"username": ...,
            // "mobile_id": ..., "search": ...}}.
            data.put("search",keyword);
            body.put("App_Key","YOUR_APP_KEY");

            body.put("data", data);
            // The auth token is read from the "token" key in preferences and is sent as an empty
            // string when that key is absent.
            String token = userPreferences.getString("token","");
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput requestBody = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                requestBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            brokerNetworkApiService.getSearchResponse(token, requestBody, new Callback<SearchResponse>() {

                @Override
                public void success(SearchResponse searchResponse, Response response) {
                    progressDialog.dismiss();
                    if (searchResponse != null) {
                        // Whether this matches depends on how SearchResponse.toString is written.
                        // After the dialog is shown, the reply is still processed below.
                        if(searchResponse.toString().equals("Mobile Id Invalid")){
                            SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!",
                                    "You will be logged out, login again to continue using the app.", "Logout");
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
                            Log.d(TAG, "rsvp is " + searchResponse.toString());
                            RSVP rsvp = searchResponse.getRSVP();
                        if (rsvp != null) {
                                // The field is pointed at the server list, so onItemClick
                                // positions match the rows the adapter shows. A null or empty list
                                // shows the no-results text and leaves the already-cleared rows; a
                                // null one keeps the field on them.
                                if (rsvp.getData() != null) brokerList = rsvp.getData();
                                if (brokerList == null || brokerList.size() == 0) {
                                    noResultsTextView.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();
                                } else {
                                    brokerAdapter.swapItems(brokerList);
                                    noResultsTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    progressDialog.dismiss();
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // A detached fragment stops here, after the dialog has been closed and the
                    // error logged.
                    if (getActivity() == null) return;

                    // A reply after the fragment left its activity, or a null kind, does nothing
                    // beyond closing the dialog. NETWORK gives a toast. Every other kind is treated
                    // as a login conflict, shown even after the activity saved its state: OK
                    // finishes the activity and runs ClearDbtask.
                    if (retrofitError.getKind() != null)
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            if(getActivity() != null) {
                                Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                            }
                }
                        else {
                            SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!",
                                    "Multiple login conflicts !!.You will be logged out, login back to continue using the app.", "Logout");
                            if (logoutDialog != null) {
                                getFragmentManager().beginTransaction().add(logoutDialog, "").commitAllowingStateLoss();
                                logoutDialog.setBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.okBtn) {
                                            getActivity().finish();
                                            new ClearDbtask(mContext).execute();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(TAG, "On Item Clicked");
        // These values are read again, but the profile page is told which user to show only
        // through otherProfileId.
        username = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id","");
        Intent intent = new Intent(mContext, MainHolderActivity.class);
        // Indexes the list last passed to the adapter, so position 0 is the first row shown.
        PropertyManagerApp.otherProfileId = brokerList.get(position).getUser_name();
        Log.d("devlog","otherProfileId : " +PropertyManagerApp.otherProfileId);
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
        mContext.startActivity(intent);
    }
}
