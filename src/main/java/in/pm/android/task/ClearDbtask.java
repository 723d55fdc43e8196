/*
 * Logs the user out by showing a progress dialog and then, on a background thread and only when
 * the network is available, sending the user name as JSON to the logout endpoint. The request is
 * asynchronous, so doInBackground returns at once and onPostExecute dismisses the dialog before
 * any reply arrives; the Retrofit callback does the real work later. Only a server logout value of
 * "1" deletes the local database, empties the user, news feed and broadcast preference files, and
 * hands over to LoginActivity. Failures and other values leave local data untouched.
 */
package in.pm.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.LoginActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.LogoutRSVP;
import in.pm.android.model.LogoutResponse;
import in.pm.android.utils.Constansts;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ClearDbtask extends AsyncTask {

    private static final String TAG = ClearDbtask.class.getSimpleName();
    ProgressDialog pd;
    Context mContext;
    /**
     * These three preference files are the ones emptied after a confirmed logout; the user file
     * also supplies the fallback user name.
     */
    private SharedPreferences userPreferences;
    private SharedPreferences newsFeedPreferences;
    private SharedPreferences broadcastPreferences;

    /**
     * The context must be an Activity, because the logout callback finishes it after a successful
     * logout.
     */
    public ClearDbtask(Context context) {
        mContext=context;
        userPreferences = mContext.getSharedPreferences(Constansts.PREFERENCE_NAME, Context.MODE_PRIVATE);
        newsFeedPreferences = mContext.getSharedPreferences(Constansts.NEWS_PREFERENCE, Context.MODE_PRIVATE);
        broadcastPreferences = mContext.getSharedPreferences(Constansts.BCFEED_PREFERENCE, Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created and shown on the UI thread before doInBackground starts.
        pd=AddPropertyFragment.createProgressDialog(mContext,"Logging out");
        pd.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Log.d(TAG,"logout requested");

        try {
            // With no network no request is made, and onPostExecute still dismisses the dialog.
            if (GeneralUtil.isNetworkAvailable(mContext)) {
                performLogout();
            } else {
                GeneralUtil.showInternetDisabledAlertToUser(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            // Reached as soon as the logout request has been queued, not when its reply arrives,
            // because performLogout does not wait for the server. Any exception from dismiss, such
            // as the IllegalArgumentException raised when the dialog's window is already gone, is
            // swallowed.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (IllegalArgumentException ie){

        } catch (Exception e){
        } finally{
            // Cleared in every case so the finished task no longer refers to the dialog.
            pd = null;
        }
    }

    private void performLogout() throws JSONException {

        RetrofitClient retroClient = new RetrofitClient();
        JSONObject object=new JSONObject();
        JSONObject data=new JSONObject();
        // The in-memory user name wins; if it is null or empty, the stored USER_ID is sent
        // instead, or "" if none is stored. Example: userName null and user_id "42" gives
        // {"data":{"username":"42"}}.
        if (PropertyManagerApp.userName != null && !PropertyManagerApp.userName.isEmpty())
            data.put(Constansts.USERNAME, PropertyManagerApp.userName);
        else {
            String username = userPreferences.getString(Constansts.USER_ID, "");
            data.put(Constansts.USERNAME, username);
        }

        object.put(Constansts.DATA,data);
        final ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
        TypedInput in = null;
        Log.d(TAG, "json data sending " + object.toString());
        // The JSON goes out as a raw UTF-8 body typed application/json, not as form fields.
        try {
            in = new TypedByteArray("application/json", object.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback runs later on the UI thread; only a confirmed logout opens LoginActivity.
        brokerNetworkApiService.logout(PropertyManagerApp.token,in, new Callback<LogoutResponse>() {
            @Override
            public void success(LogoutResponse logoutResponse, Response response) {

                if (null != logoutResponse) {
                    LogoutRSVP rsvp = logoutResponse.getRSVP();
                    if (rsvp!=null) {
                        // Only "1" counts as success. A null response or a null RSVP does nothing.
                        if (rsvp.getLogout().equals("1")) {
                            // The database is deleted before the preferences are cleared and
                            // before LoginActivity is started, so all local data is gone by the
                            // time the login screen opens.
                            mContext.deleteDatabase("roomsyDb");
                            Log.d(TAG, "Database successfully deleted");

                            //clear all shared prefernces
                            userPreferences.edit().clear().apply();
                            newsFeedPreferences.edit().clear().apply();
                            broadcastPreferences.edit().clear().apply();

                            Log.d(TAG, "logout successful");
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // Passes true under IS_LOGOUT_NEEDED to the login screen started after
                            // a confirmed logout.
                            intent.putExtra(Constansts.IS_LOGOUT_NEEDED, true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            // Any value other than "1" keeps all local data and only shows this
                            // message.
                            Toast.makeText(mContext, "Logout failed, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(TAG, "error = " + retrofitError.toString());
                // Only NETWORK errors reach the user; HTTP, conversion and unexpected errors are
                // logged and otherwise ignored.
                if(retrofitError.getKind()!=null&&retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                    if(mContext!=null)
                    Toast.makeText(mContext,"Bad network connection, try again later",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
