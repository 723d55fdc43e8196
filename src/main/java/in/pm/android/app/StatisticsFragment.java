/*
 * Fetches one broker's property counts by size (RK, 1 to 4 BHK and total) from the server and
 * shows them in six text views. onCreate reads the profile ID from the fragment arguments, and
 * onCreateView inflates the layout, binds the views and then starts the request. getStats reads
 * the user and mobile IDs from the "broker_preference" preferences, wraps them with the profile ID
 * under "data" beside an App_Key field, and posts the JSON with the app-wide token. The success
 * callback passes the six strings to setViews; a failure is only logged.
 */
package in.pm.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.model.BrokerProfileRSVP;
import in.pm.android.model.BrokerProfileResponse;
import in.pm.android.model.Stats;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class StatisticsFragment extends Fragment {
    private static String TAG = StatisticsFragment.class.getName();
    private Context mContext;
    /**
     * Set in onCreateView before getStats runs, because getStats reads both IDs from it.
     */
    private SharedPreferences userPreferences;
    private ProgressDialog progressDialog;

    private String username;
    private String mobileId;

    /**
     * Stays null when the fragment has no arguments or no "profile_id" entry.
     */
    private String profId;

    private TextView oneBhkTv;
    private TextView twoBhkTextView;
    private TextView threeBhkTextView;
    private TextView fourBhkTv;
    private TextView rkTextView;
    private TextView totalPropTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null) {
            profId = b.getString("profile_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_stats_layout, container, false);
        mContext = getActivity();
        // Must come before getStats below, which reads these preferences at once.
        userPreferences = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE);

        oneBhkTv = (TextView) mView.findViewById(R.id.oneBhkTv);
        twoBhkTextView = (TextView) mView.findViewById(R.id.twoBhkTv);
        threeBhkTextView = (TextView) mView.findViewById(R.id.threeBhkTv);
        fourBhkTv = (TextView) mView.findViewById(R.id.fourBhkTv);
        rkTextView = (TextView) mView.findViewById(R.id.rkTv);
        totalPropTextView = (TextView) mView.findViewById(R.id.totalPropertyTv);

        // The call returns before the response arrives; the callback fills the views later, so
        // they show layout defaults until then. A recreated view sends a fresh request.
        getStats();

        return mView;
    }

    private void getStats() {

        // A missing entry becomes the empty string, so the request is still sent with empty IDs.
        username = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id", "");


        RetrofitClient retroClient = new RetrofitClient();
        // jsObj is the outer body and jsonObject the nested "data" object.
        JSONObject jsObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("username", username);
            jsonObject.put("mobile_id", mobileId);
            jsObj.put("App_Key", "YOUR_APP_KEY");

            // If profId is null, org.json's put removes the key, so "profile_id" is left out of
            // the body.
            jsonObject.put("profile_id", profId);
            jsObj.put("data", jsonObject);
            ApiService apiService = retroClient.getBrokerNetworkApiService();
            // Encoding to UTF-8 bytes is what can throw UnsupportedEncodingException.
            TypedInput typedInput = new TypedByteArray("application/json", jsObj.toString().getBytes("UTF-8"));

            apiService.getProfile(PropertyManagerApp.token, typedInput, new Callback<BrokerProfileResponse>() {
                @Override
                public void success(BrokerProfileResponse brokerProfileResponse, Response response) {
                    // A null body skips the update and leaves the views as they were.
                    if (brokerProfileResponse != null) {
                        Log.d(TAG, brokerProfileResponse.toString());
                        BrokerProfileRSVP rsvp = brokerProfileResponse.getRSVP();
                        Stats stats = rsvp.getStats();
                        String rk = stats.getBhk0Prop();
                        String oneBhk = stats.getBhk1Prop();
                        String twoBhk = stats.getBhk2Prop();
                        String threeBhk = stats.getBhk3Prop();
                        String fourBhk = stats.getBhk4Prop();
                        String totalProp = stats.getTotalProp();

                        // Argument order must match setViews: RK first, then 1 to 4 BHK, then the
                        // total.
                        setViews(rk, oneBhk, twoBhk, threeBhk, fourBhk, totalProp);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The error is not shown to the user, and the views keep their previous text.
                    Log.d(TAG, "some error");
                }
            });


        } catch (JSONException e) {
            // In any of these catch branches the request was not started, so the views keep their
            // layout text.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are RK, 1, 2, 3 and 4 BHK, then the total. The server's strings are shown unchanged.
     */
    private void setViews(String rk, String oneBhk, String twoBhk, String threeBhk, String fourBhk, String totalProp) {
        rkTextView.setText(rk);
        oneBhkTv.setText(oneBhk);
        twoBhkTextView.setText(twoBhk);
        threeBhkTextView.setText(threeBhk);
        fourBhkTv.setText(fourBhk);
        totalPropTextView.setText(totalProp);
    }
}
