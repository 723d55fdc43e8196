/*
 * Shows another broker's profile and lets the user connect, accept, resend, disconnect, chat or
 * call. onCreateView binds the views and builds three tabs that each receive the profile id. When
 * PropertyManagerApp.otherProfileId is set, it also calls fetchProfileData, whose reply fills
 * brokerProfileResponse; populateProfileData then sets profile, profileRSVP and othrUserName,
 * which the click handlers and the other requests read. The connect button's label acts as its
 * state: onClick chooses a request from the text, and the callbacks rewrite it. Every request
 * posts a JSON body with App_Key and a data object, and passes PropertyManagerApp.token alongside.
 */
package in.pm.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.fragment.SharedCustomerFragment;
import in.pm.android.fragment.SharedPropertyFragment;
import in.pm.android.model.BrokerProfile;
import in.pm.android.model.BrokerProfileRSVP;
import in.pm.android.model.BrokerProfileResponse;
import in.pm.android.model.ConnecctRSVP;
import in.pm.android.model.ConnectBrokerResponse;
import in.pm.android.model.ConnectStatRSVP;
import in.pm.android.model.ConnectStatusResponse;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Click listener for the chat, call and resend views, and for the connect button once a profile
 * has loaded; onClick dispatches on the view id.
 */
public class BrokerProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BrokerProfileFragment.class.getSimpleName();

    /**
     * Overwritten by getInstance on every call, so it only points at the most recently created
     * instance.
     */
    private static Fragment fragment;

    private View mView;

    private ImageView profileImage;

    private TextView bNameTv;
    private TextView bPhoneNumberTv;
    private TextView bEmailTV;
    private TextView bRatingTv;

    private Button connectBtn;

    private Button resendRequestBtn;

    private TextView callTv;

    private ProgressDialog mProgressDialog;

    private Context mContext;

    /**
     * Copied from PropertyManagerApp.otherProfileId in onCreateView; sent by fetchProfileData and
     * disconnectBroker and placed in each tab's arguments.
     */
    private String profileId;

    private SharedPreferences userPreferences;

    /**
     * Last non-null profile reply; populateProfileData reads only this field, so it must be
     * assigned before that call.
     */
    private BrokerProfileResponse brokerProfileResponse;

    /**
     * Set by populateProfileData and null until a profile reply arrives, which is why the chat and
     * call branches test it.
     */
    private BrokerProfile profile;

    private BrokerProfileRSVP profileRSVP;

    private FragmentTabHost tabHost;

    private String type;

    private LinearLayout resendLayout;
    private LinearLayout connectLayout;

    /**
     * Username from the loaded profile, used as profile_id when accepting a request.
     */
    private String othrUserName;

    private  TextView mchatWithBroker;

    private boolean isNotificationType;

    /**
     * Logged-in user's "user_id" from the broker_preference store, or empty if none was saved;
     * reread in fetchProfileData.
     */
    private String userName;

    private RatingBar ratingBar;

    /**
     * Device id from preferences, reread before the profile fetch and the status request.
     */
    private String mobileId;


    /**
     * Creates a new fragment on every call and sets no arguments; the profile id is read from
     * PropertyManagerApp.otherProfileId in onCreateView instead.
     */
    public static Fragment getInstance() {

        fragment = new BrokerProfileFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_broker_profile_layout, container, false);

        // The activity serves as the context for the progress dialog, toasts, Picasso and the
        // intents started here.
        this.mContext = getActivity();

        mProgressDialog = new ProgressDialog(mContext);


        tabHost = (FragmentTabHost) mView.findViewById(android.R.id.tabhost);

        // setup must run before addTab; tab content goes into R.id.realtabcontent through the
        // child fragment manager.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        Log.d(TAG, "profile fragment oncreate view");
        userPreferences = getActivity().getSharedPreferences("broker_preference",
                Context.MODE_PRIVATE);

        userName = userPreferences.getString("user_id", "");

        // Init view
        profileImage = (ImageView) mView.findViewById(R.id.profilePic);
        bNameTv = (TextView) mView.findViewById(R.id.broker_name);
        bPhoneNumberTv = (TextView) mView.findViewById(R.id.broker_phone);
        bEmailTV = (TextView) mView.findViewById(R.id.broker_email);
        bRatingTv = (TextView) mView.findViewById(R.id.brokerRatingTv);
        connectBtn = (Button) mView.findViewById(R.id.broker_connect);
        resendRequestBtn = (Button) mView.findViewById(R.id.resendRequestBtn);
        callTv = (TextView) mView.findViewById(R.id.callBtn);
        ratingBar = (RatingBar)mView.findViewById(R.id.ratingbar);
        mchatWithBroker = (TextView) mView.findViewById(R.id.chatWithbroker);
        resendLayout=(LinearLayout)mView.findViewById(R.id.resendlayout);
        connectLayout=(LinearLayout)mView.findViewById(R.id.connectLayout);
        // The resend row stays hidden until populateProfileData finds a pending request sent by
        // the current user.
        resendLayout.setVisibility(View.GONE);

        mchatWithBroker.setOnClickListener(this);
        callTv.setOnClickListener(this);
        resendRequestBtn.setOnClickListener(this);

        // When this is null no request is made, the header stays empty and the connect button
        // never gets a click listener.
        profileId = PropertyManagerApp.otherProfileId;

        if (PropertyManagerApp.otherProfileId != null) {
            fetchProfileData();
        }


        Log.d(TAG, "prof id = " + profileId);

        // setup tab spec
        Bundle b = new Bundle();
        // Each tab gets its own Bundle with the same profile id; a null id is stored as it is.
        b.putString("profile_id", profileId);
        tabHost.addTab(tabHost.newTabSpec("Tab1").
                        setIndicator("Stats"),
                StatisticsFragment.class, b);

        Bundle b2 = new Bundle();
        b2.putString("profile_id", profileId);
        tabHost.addTab(tabHost.newTabSpec("Tab2").
                        setIndicator("Shared Property"),
                SharedPropertyFragment.class, b2);

        Bundle b3 = new Bundle();
        b3.putString("profile_id", profileId);
        tabHost.addTab(tabHost.newTabSpec("Tab3").
                        setIndicator("Shared Customers"),
                SharedCustomerFragment.class, b3);

        // Tabs stay hidden unless the loaded profile reports IsConnected "1".
        tabHost.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Fills the header from brokerProfileResponse and chooses the button layout from IsConnected.
     * If the reply, its RSVP or its profile is missing, it returns at once and leaves the views
     * unchanged.
     */
    private void populateProfileData() {
       if (brokerProfileResponse == null || brokerProfileResponse.getRSVP() == null ||
                brokerProfileResponse.getRSVP().getProfile() == null) {
           return;
       }

        profileRSVP = brokerProfileResponse.getRSVP();
        // Any server comment is shown as a toast before the profile fields are read.
        if (profileRSVP.getComments() != null)
            Toast.makeText(mContext, profileRSVP.getComments(), Toast.LENGTH_SHORT).show();
        profile = profileRSVP.getProfile();
        // For "0", the resend row replaces the connect row when IsConnectedParent equals
        // PropertyManagerApp.userName; otherwise the connect row shows with "Accept". "1" reveals
        // the tabs and offers "Disconnect", and "2" offers "Connect". Any other value keeps the
        // label from the layout.
        if (profile.getIsConnected().equals("0")) {
            if (profile.getIsConnectedParent().equals(PropertyManagerApp.userName)) {
               connectLayout.setVisibility(View.GONE);
               resendLayout.setVisibility(View.VISIBLE);
            } else {
                connectLayout.setVisibility(View.VISIBLE);
                resendLayout.setVisibility(View.GONE);
                connectBtn.setText("Accept");
            }
        } else if (profile.getIsConnected().equals("1")) {
            tabHost.setVisibility(View.VISIBLE);
            connectBtn.setText("Disconnect");
        } else if (profile.getIsConnected().equals("2")) {
            connectBtn.setText("Connect");
        }

        // The connect listener is attached only here, so the button does nothing before a profile
        // loads, and connectBroker can rely on profile being set.
        connectBtn.setOnClickListener(this);
        Picasso.with(mContext).load(profile.getPpic())
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .skipMemoryCache().into(profileImage);
        bNameTv.setText(profile.getName());
        bPhoneNumberTv.setText(profile.getPhone());
        // Example: rating "4" shows "4/5" and sets the bar to 4.0. A null rating or the text
        // "null" first gives "null/5", which the check below replaces with "Not available". An
        // empty rating shows "/5" and leaves the bar unchanged.
        bRatingTv.setText(profile.getRating() + "/5");
        othrUserName = profile.getUsername();
        if (profile.getRating() == null || profile.getRating().equalsIgnoreCase("null")) {
            bRatingTv.setText("Not available");
        }
        if (profile.getRating() != null && !profile.getRating().isEmpty()
                && !profile.getRating().equalsIgnoreCase("null")) {
            ratingBar.setRating(Float.parseFloat(profile.getRating()));
        }
    }

    /**
     * Requests the profile for profileId as the current user. The progress dialog is shown first
     * and dismissed in both callbacks; a non-null reply is stored and then drawn by
     * populateProfileData.
     */
    private void fetchProfileData() {

        mProgressDialog.show();

        // Credentials are reread from preferences on each call, so a newer login is used.
        userName = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id", "");

        RetrofitClient retroClient = new RetrofitClient();

        JSONObject body = new JSONObject();

        JSONObject data = new JSONObject();


        try {
            data.put("username", userName);
            data.put("mobile_id", mobileId);
            data.put("profile_id", profileId);

            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            ApiService apiService = retroClient.getBrokerNetworkApiService();

            // The body is sent as raw UTF-8 JSON bytes rather than as an object for Retrofit to
            // convert.
            TypedInput input = new TypedByteArray("application/json", body.toString()
                    .getBytes("UTF-8"));

            apiService.getProfile(PropertyManagerApp.token, input, new Callback<BrokerProfileResponse>() {
                @Override
                public void success(BrokerProfileResponse profileResponse, Response response) {
                    mProgressDialog.dismiss();

                    if (profileResponse != null) {

                        Log.d(TAG, profileResponse.toString());

                        brokerProfileResponse = profileResponse;

                        // Populate profile data.
                        populateProfileData();

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();

                    Log.d(TAG, "some error");

                    // Only network failures show a toast; HTTP and conversion errors are just
                    // logged. getActivity is checked because the fragment may be detached by the
                    // time the reply arrives.
                    if (error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });

        } catch (UnsupportedEncodingException e) {
            // Errors while building the request are printed, and no request goes out.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The connect button's label is its state, compared after trimming and ignoring case, so
        // any new label must match one of these four strings.
        switch (v.getId()) {
            case R.id.broker_connect:
                if (connectBtn.getText().toString().trim().equalsIgnoreCase("connect")) {
                    // connect command
                    connectBroker();
                } else if (connectBtn.getText().toString().trim().equalsIgnoreCase("Request sent")) {
                    // A pending request only disables the button; nothing is sent.
                    connectBtn.setEnabled(false);
                } else if (connectBtn.getText().toString().trim().equalsIgnoreCase("Disconnect")) {
                    disconnectBroker();
                } else if (connectBtn.getText().toString().trim().equalsIgnoreCase("Accept")) {
                    // Accepting sends status 1 for the profile's username, and a successful reply
                    // closes the hosting activity.
                    sendConnectStatus(1,othrUserName);
                }

                break;
            case R.id.chatWithbroker:
                Intent chatIntent = new Intent(mContext, StartConversationActivity.class);
                // profileRSVP is set only after the profile has loaded. Before that, or without a
                // username, the chat opens with no "friendId" extra.
                if (profileRSVP != null && profileRSVP.getProfile().getUsername()!=null)
                { chatIntent.putExtra("friendId", profileRSVP.getProfile().getUsername()); }
                startActivity(chatIntent);
                break;
            case R.id.resendRequestBtn:
                // The resend row only becomes visible after populateProfileData has found a
                // pending request from this user, so profile is set by then.
                reconnectBroker();
                break;
            case R.id.callBtn:

                // profile is likewise set only after loading; before that a tap does nothing.
                // ACTION_CALL dials directly and needs the CALL_PHONE permission.
                if (profile != null && profile.getPhone() != null) {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + profile.getPhone()));
                    startActivity(callIntent);
                }


                break;
        }
    }

    /**
     * Sends a connection request to the loaded profile's username. Status "1" turns the button
     * into a disabled "Request sent"; any other status shows a dialog whose okBtn logs the user
     * out.
     */
    public void connectBroker() {

        String username = userPreferences.getString("user_id", "");
        String mobileId = userPreferences.getString("mobile_id", "");

        RetrofitClient retroClient = new RetrofitClient();

        ApiService apiService = retroClient.getBrokerNetworkApiService();

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("username", username);
            data.put("mobile_id", mobileId);
            // profile_id carries the other broker's username here, not profileId.
            data.put("profile_id", profile.getUsername());
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            Log.d(TAG, "json data sending " + data.toString());

            TypedInput input = new TypedByteArray("application/json", body.toString().getBytes
                    ("UTF-8"));

            apiService.connectWithBroker(PropertyManagerApp.token, input, new Callback<ConnectBrokerResponse>() {
                @Override
                public void success(ConnectBrokerResponse connectResponse, Response response) {
                    // Replies that arrive after the fragment has detached are dropped before they
                    // touch views or the fragment manager.
                    if (getActivity() == null) return;
                    if (connectResponse != null) {
                        Log.d(TAG, connectResponse.toString());
                        if (connectResponse.getRSVP() != null) {
                            if (connectResponse.getRSVP().getStatus().equals("1")) {
                                connectBtn.setText("Request sent");

                                connectBtn.setEnabled(false);
                            } else {
                                final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "Multiple login conflicts !!.You will be logged out, login back to continue using the app.", "Logout");
                                logoutDialog.show(getFragmentManager(), "");
                                logoutDialog.setBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (v.getId() == R.id.okBtn) {
                                            // Logout runs only when the clicked view is okBtn.
                                            GeneralUtil.performLogout(mContext);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;

                    Log.d(TAG, "some error");
                    if (error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK)) {

                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends a pending request. For status "1" the resend button is disabled, with a toast when
     * the comment is "Already Connected". For any non-null RSVP the connect button then becomes a
     * disabled "Request sent".
     */
    public void reconnectBroker() {

        final String username = userPreferences.getString("user_id", "");
        final String mobileId = userPreferences.getString("mobile_id", "");

        RetrofitClient retroClient = new RetrofitClient();

        ApiService apiService = retroClient.getBrokerNetworkApiService();

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("username", username);
            data.put("mobile_id", mobileId);
            data.put("profile_id", profile.getUsername());
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            Log.d(TAG, "json data sending " + data.toString());

            TypedInput input = new TypedByteArray("application/json", body.toString().getBytes
                    ("UTF-8"));

            apiService.reconnectWithBroker(PropertyManagerApp.token, input, new Callback<ConnectBrokerResponse>() {
                @Override
                public void success(ConnectBrokerResponse connectResponse, Response response) {
                    if (getActivity() == null) return;
                    if (connectResponse != null) {

                        ConnecctRSVP connecctRSVP= connectResponse.getRSVP();
                        if (connecctRSVP != null) {

                            if (connecctRSVP.getStatus().equalsIgnoreCase("1")) {

                                // Matching ignores case, so "already connected" counts too.
                                if (connecctRSVP.getComments().equalsIgnoreCase("Already Connected")) {
                                    Toast.makeText(getActivity(), "Already connected", Toast.LENGTH_SHORT).show();
                                    resendRequestBtn.setEnabled(false);
                                } else {
                                    resendRequestBtn.setEnabled(false);
                                }
                            }
                            // Runs whatever the status is, as long as an RSVP came back.
                            connectBtn.setText("Request sent");
                            connectBtn.setEnabled(false);
                        }


                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;

                    Log.d(TAG, "some error");
                    if (error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK)) {

                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the connection with profileId. Unlike the connect calls, it sends profileId and the
     * userName field, and adds "type": "disconnectBroker" to the body. On status "1" the label
     * goes back to "Connect", so a later tap sends a fresh request; any other status brings up the
     * logout dialog.
     */
    public void disconnectBroker() {
        RetrofitClient apiClient = new RetrofitClient();

        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        final String mobileId = userPreferences.getString("mobile_id", "");

        try {
            data.put("username", userName);
            data.put("profile_id", profileId);
            data.put("mobile_id", mobileId);
            body.put("data", data);
            body.put("type", "disconnectBroker");
            body.put("App_Key", "YOUR_APP_KEY");

            ApiService brokerNetworkApiService = apiClient.getBrokerNetworkApiService();

            TypedInput input = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // reached in practice.
                input = new TypedByteArray("application/json", body.toString().getBytes
                        ("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            brokerNetworkApiService.disconnectBrokerRequest(PropertyManagerApp.token, input, new Callback<ConnectBrokerResponse>() {
                @Override
                public void success(ConnectBrokerResponse connectBrokerResponse, Response response) {
                    if (getActivity() == null) return;
                    if (connectBrokerResponse != null) {
                        if (connectBrokerResponse.getRSVP() != null) {
                            if (connectBrokerResponse.getRSVP().getStatus().equals("1")) {

                                Toast.makeText(getActivity(), "Successfully Disconnected", Toast.LENGTH_SHORT).show();
                                // Only the label changes; the tabs stay visible.
                                connectBtn.setText("Connect");
                            } else {
                                final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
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


                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    Log.d(TAG, "error = " + error.toString());
                    if (error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK)) {

                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Answers a pending request from uname: status 1 is sent with the comment "accepted" and any
     * other value with "rejected". In this class it is only called with 1.
     */
    public void sendConnectStatus(int status, String uname) {
        String comment;

        if (status == 1)
            comment = "accepted";
        else
            comment = "rejected";

        RetrofitClient apiClient = new RetrofitClient();


        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        // Overwrites the mobileId field that fetchProfileData also sets.
        mobileId = userPreferences.getString("mobile_id", "");

        try {
            data.put("username", userName);
            data.put("profile_id", uname);
            data.put("mobile_id", mobileId);
            data.put("status", status);
            data.put("comments", comment);
            body.put("data", data);
            body.put("App_Key", "YOUR_APP_KEY");

            ApiService brokerNetworkApiService = apiClient.getBrokerNetworkApiService();

            TypedInput input = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                input = new TypedByteArray("application/json", body.toString().getBytes
                        ("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            brokerNetworkApiService.sendConnectStatus(PropertyManagerApp.token,input, new Callback<ConnectStatusResponse>() {
                @Override
                public void success(ConnectStatusResponse connectStatusResponse, Response response) {
                    if (getActivity() == null) return;
                    // A missing reply or RSVP is reported as a network problem; an empty or null
                    // status is ignored without a message.
                    if (connectStatusResponse == null) {
                        Toast.makeText(mContext, "Sorry there seems to be a network problem, Please try again later", Toast.LENGTH_SHORT).show();
                    } else {

                        Log.d(TAG, "rsvp is " + connectStatusResponse.toString());

                        ConnectStatRSVP rsvp = connectStatusResponse.getRSVP();

                        if (rsvp == null) {
                            Toast.makeText(mContext, "Sorry there seems to be a network problem, Please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            String status = rsvp.getStatus();
                            if (status== null || status.isEmpty()) {
                                return;
                            } else {
                                if (status.trim().equals("1")) {

                                    // Success closes the whole hosting activity, not only this
                                    // fragment.
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(mContext, "Sorry there seems to be a network problem, Please try again later", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() == null) return;
                    Log.d(TAG, "error = " + retrofitError.toString());
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {

                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
