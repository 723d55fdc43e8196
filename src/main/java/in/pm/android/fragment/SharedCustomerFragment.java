/*
 * Fetches a broker profile from the server and lists the customers shared under that profile. The
 * profile id comes from the arguments, and the request starts as soon as the view is built. The
 * list adapter begins with an empty list and is swapped to the server's list when a response
 * arrives. Until then, or if nothing arrives, the list's empty view is shown.
 */
package in.pm.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.SharedCustomerAdapter;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.BrokerProfileRSVP;
import in.pm.android.model.BrokerProfileResponse;
import in.pm.android.model.SharedCustomer;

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

public class SharedCustomerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SharedCustomerFragment.class.getSimpleName();
    private Context context;
    private ListView customerListView;
    private SharedCustomerAdapter adapter;
    /**
     * Starts empty so the adapter has a list to bind before the response. The success callback
     * replaces this field with the response's list.
     */
    private List<SharedCustomer> sharedCustomers = new ArrayList<>();
    private String profileId;
    private String mobileId;
    private String userName;
    private TextView noCustomerTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments or no key, profileId stays null. In that case org.json's
            // put with a null value drops the key, and the request goes out without profile_id.
            profileId = getArguments().getString("profile_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        View mView = inflater.inflate(R.layout.fragment_shared_customers_layout, container, false);
        customerListView = (ListView) mView.findViewById(R.id.sharedCustomersLv);
        noCustomerTv = (TextView) mView.findViewById(R.id.noCustomersTv);
        adapter = new SharedCustomerAdapter(context, sharedCustomers);
        customerListView.setAdapter(adapter);
        customerListView.setOnItemClickListener(this);
        // The empty-view text also shows while the request is pending and after a failed request,
        // not only when the profile has no shared customers.
        customerListView.setEmptyView(noCustomerTv);
        // A request is sent on every view creation, so returning to this fragment fetches the list
        // again.
        getSharedCustomers(profileId);
        customerListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the enclosing scroll container from stealing the list's touch events
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks.
                return false;
            }
        });
        return mView;
    }

    /**
     * Builds a body with the app key plus a nested data object holding the device id, user name
     * and profile id. It posts the body with the auth token and fills the adapter from the RSVP
     * part of the reply.
     */
    private void getSharedCustomers(String profileId) {
        userName = PropertyManagerApp.userName;
        mobileId = PropertyManagerApp.mobile_id;
        Log.d("devlog", "device id" + mobileId);
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("mobile_id", mobileId);
            data.put("username", userName);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            // This works although it comes after data was put into body: org.json holds the nested
            // object by reference, and body is serialized only after this line.
            data.put("profile_id", profileId);
            ApiService apiService = retroClient.getBrokerNetworkApiService();
            Log.d(TAG, "json data sending " + data.toString());
            TypedInput in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            apiService.getProfile(PropertyManagerApp.token, in, new Callback<BrokerProfileResponse>() {
                @Override
                public void success(BrokerProfileResponse profileResponse, Response response) {
                    if (profileResponse != null) {
                        BrokerProfileRSVP rsvp = profileResponse.getRSVP();
                        if (rsvp != null) {
                            // The field is reassigned before the null check. A null list therefore
                            // leaves the adapter showing its previous items while this field
                            // becomes null.
                            sharedCustomers = rsvp.getShared_customer();
                            if (sharedCustomers != null)
                                adapter.swapItems(sharedCustomers);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are only logged, so the user sees the empty view with no error
                    // message.
                    Log.d(TAG, "some error");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
