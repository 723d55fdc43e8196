/*
 * Shows each pending connect request held in the local broker-request table as a row with photo,
 * name, area, phone and rating. Unaccepted requests also get accept and reject buttons, and
 * accepted ones a "Connected" label. Binding a row marks its record as seen and writes it back
 * through the DAO. Tapping accept or reject removes the row from the list the host passed in.
 * sendConnectStatus then deletes every stored request with that username and posts the decision as
 * JSON to the broker network API. The server's reply picks what follows: a forced-logout dialog,
 * the sender's profile screen, or a toast.
 */
package in.pm.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.ConnectStatRSVP;
import in.pm.android.model.ConnectStatusResponse;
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

/**
 * The adapter keeps the caller's list reference rather than a copy, so removals made here also
 * change the list held by NotificationListFragment.
 */
public class NotificationListAdapter extends BaseAdapter {

    private static final String TAG = NotificationListAdapter.class.getSimpleName();

    /**
     * The empty list is only a default; the constructor always replaces it with the caller's list.
     */
    private List<BrokerRequest> brokersList = new ArrayList<>();

    private Context mContext;
    /**
     * A single Holder field is reused across getView calls; it refers only to the holder of the
     * row currently being bound.
     */
    private Holder holder;
    private FragmentManager fragmentManager;
    private SharedPreferences userPreferences;
    private String userName;
    /**
     * This is re-read from preferences on every sendConnectStatus call, so a newly stored mobile
     * id is picked up without rebuilding the adapter.
     */
    private String mobileId;
    private RoomysDatabaseHelper dbHelper;
    private Dao<BrokerRequest, Long> brokerRequestLongDao;


    public NotificationListAdapter(Context context, List<BrokerRequest> brokersList, FragmentManager fragmentManager) {
        mContext = context;
        this.brokersList = brokersList;
        this.fragmentManager = fragmentManager;
        // The mobile id sent with every status update is read from this file.
        userPreferences = mContext.getSharedPreferences(
                "broker_preference", Context.MODE_PRIVATE);
        // The user name is copied once here, so a later change to PropertyManagerApp.userName is
        // not seen by this adapter instance.
        userName = PropertyManagerApp.userName;
        dbHelper = new RoomysDatabaseHelper(context);
        // The same DAO marks rows seen in getView and deletes requests in sendConnectStatus.
        brokerRequestLongDao = dbHelper.getBrokerRequestLongDao();
    }

    public int getCount() {
        return brokersList.size();
    }

    public Object getItem(int position) {
        return brokersList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a row is removed.
        return position;
    }


    /**
     * getView binds one request to a recycled or newly inflated row and, as a side effect, writes
     * an update to the database on every display.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row inflates the layout once and caches its child views in a Holder set as the
        // view tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new Holder();

            convertView = View.inflate(mContext, R.layout.notification_list_item_layout, null);
            holder.profileImage = (CircleImageView) convertView.findViewById(R.id.brokerPic);

            holder.brokerName = (TextView) convertView.findViewById(R.id.brokerNameTv);
            holder.brokerArea = (TextView) convertView.findViewById(R.id.brokerAreaTv);
            holder.brokerPhone = (TextView) convertView.findViewById(R.id.brokerPhoneTv);

            holder.brokerRatingBar = (RatingBar) convertView.findViewById(R.id.brokerRatingBar);
            holder.connectStatTv = (TextView) convertView.findViewById(R.id.connectStatusTv);
            holder.brokerRatingTv = (TextView) convertView.findViewById(R.id.ratingTv);
            holder.acceptRequestBtn = (Button) convertView.findViewById(R.id.acceptBtn);
            holder.rejectRequestBtn = (Button) convertView.findViewById(R.id.rejectBtn);
            holder.btnLayout = (LinearLayout) convertView.findViewById(R.id.btnLayout);

            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();
        }

        final BrokerRequest brokerRequest = brokersList.get(position);
        if (brokerRequest == null) {
            return null;
        }

        // GONE rather than INVISIBLE lets the row collapse the button area for accepted requests.
        if (!brokerRequest.getIsAccepted()) {
            holder.btnLayout.setVisibility(View.VISIBLE);
            holder.connectStatTv.setText("Connect Request");
        } else {
            holder.connectStatTv.setText("Connected");
            holder.btnLayout.setVisibility(View.GONE);
        }

        // Picasso shows the default profile drawable while loading and again if the load fails.
        if (brokerRequest.getProfilePic() != null && !brokerRequest.getProfilePic().isEmpty()) {
            Picasso.with(mContext).load(brokerRequest.getProfilePic()).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileImage);
        } else {
            // Cancelling first stops a load started for an earlier row that used this recycled
            // ImageView from landing here later.
            Picasso.with(mContext).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.profile);
        }

        holder.brokerName.setText(brokerRequest.getName());
        holder.brokerArea.setText(brokerRequest.getArea());
        holder.brokerPhone.setText(brokerRequest.getPhone());
        // A null, blank or "null" rating shows "not available" and no stars. Otherwise the value is
        // parsed as a float, so "4.5" gives 4.5 stars and the text "4.5 / 5".
        if (brokerRequest.getRating() == null) {
            // A rating such as "abc" is not caught by these checks and reaches Float.parseFloat in
            // the last branch.
            holder.brokerRatingTv.setText("not available");
            holder.brokerRatingBar.setRating(0);
        } else if (brokerRequest.getRating().trim().equals("") || brokerRequest.getRating().trim().equalsIgnoreCase("null")) {
            holder.brokerRatingTv.setText("not available");
            holder.brokerRatingBar.setRating(0);
        } else if (brokerRequest.getRating() != null && !brokerRequest.getRating().trim().equalsIgnoreCase("null") && brokerRequest.getRating().trim().length() != 0) {
            holder.brokerRatingBar.setRating(Float.parseFloat(brokerRequest.getRating()));
            holder.brokerRatingTv.setText(brokerRequest.getRating() + " / 5");
        }
        holder.connectStatTv.setTag(position);
        // Both buttons drop the row and refresh the list before the network call, and the removal
        // is not undone if the call later fails.
        holder.acceptRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brokersList.remove(position);
                notifyDataSetChanged();
                // Status 1 means accept; the request's username is sent as the profile_id of the
                // sender.
                sendConnectStatus(1, brokerRequest.getUsername());
            }
        });
        holder.rejectRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brokersList.remove(position);
                notifyDataSetChanged();
                sendConnectStatus(0, brokerRequest.getUsername());
            }
        });

        brokerRequest.setIsSeen(true);//mark request as seen in db
        // A failed update is only logged and the row is still returned for display.
        try {
            brokerRequestLongDao.update(brokerRequest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return convertView;

    }

    // status 1 accepts the request, anything else rejects it
    public void sendConnectStatus(int status, String uname) {
        // The callers have already refreshed the list, so this second refresh only redraws what is
        // already there.
        notifyDataSetChanged();
        String comment;
        // Both branches delete every stored request with this username before any reply arrives.
        // The local record is gone even if the request then fails.
        if (status == 1) {
            comment = "accepted";
            DeleteBuilder<BrokerRequest, Long> deleteBuilder = brokerRequestLongDao.deleteBuilder();
            try {
                deleteBuilder.where().eq("username", uname);
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else {
            comment = "rejected";
            DeleteBuilder<BrokerRequest, Long> deleteBuilder = brokerRequestLongDao.deleteBuilder();
            try {
                deleteBuilder.where().eq("username", uname);
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // A new client is built on every call; the service below comes from it.
        RetrofitClient apiClient = new RetrofitClient();

        // The body takes the form {"data":{username, profile_id, mobile_id, status, comments},
        // "App_Key": ...}. Accepting a request from "abc" sends status 1, comments "accepted" and
        // profile_id "abc".
        JSONObject data = new JSONObject();

        JSONObject parent = new JSONObject();
        // If no mobile id was ever stored, an empty string is sent.
        mobileId = userPreferences.getString("mobile_id", "");

        try {
            data.put("username", userName);
            data.put("profile_id", uname);
            data.put("mobile_id", mobileId);
            data.put("status", status);
            data.put("comments", comment);
            parent.put("data", data);
            parent.put("App_Key", "YOUR_APP_KEY");

            ApiService brokerNetworkApiService = apiClient.getBrokerNetworkApiService();

            // UTF-8 is always available in Java, so the encoding catch below is not expected to
            // run.
            TypedInput typedBody = null;
            Log.d(TAG, "json data sending " + data.toString());

            try {
                typedBody = new TypedByteArray("application/json", parent.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Retrofit 1 calls this callback asynchronously on the Android main thread, which is
            // why it can show toasts and dialogs directly. The session token is passed with the
            // request.
            brokerNetworkApiService.sendConnectStatus(PropertyManagerApp.token, typedBody, new Callback<ConnectStatusResponse>() {
                @Override
                public void success(ConnectStatusResponse statusResponse, Response response) {
                    // A successful HTTP call with no parsable body is reported as a network
                    // problem.
                    if (statusResponse == null) {
                        Toast.makeText(mContext, "Sorry there seems to be a network problem, Please try again later", Toast.LENGTH_SHORT).show();
                    } else {

                        // RSVP status "3": the server no longer takes this login (mobile id invalid).
                        if (statusResponse.getRSVP() != null && "3".equals(statusResponse.getRSVP().getStatus())) {
                            SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "Multiple login conflicts !!.You will be logged out, login back to continue using the app.", "Logout");
                            logoutDialog.show(fragmentManager, "");
                            logoutDialog.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.okBtn) {
                                        GeneralUtil.performLogout(mContext);
                                    }
                                }
                            });
                        }

                        // After the logout dialog, execution carries on through the checks below.
                        // Status "3" matches neither "1" nor "2", so nothing more happens for it.
                        Log.d(TAG, "rsvp is " + statusResponse.toString());
                        ConnectStatRSVP rsvp = statusResponse.getRSVP();
                        if (rsvp == null) {
                            Toast.makeText(mContext, "Sorry there seems to be a network problem, Please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            // An RSVP status of "1" opens the sender's profile, but only for an
                            // accept. A status of "2" confirms a rejection. Any other value, or a
                            // null or empty one, does nothing more.
                            String connectStatus = rsvp.getStatus();
                            if (connectStatus != null && !connectStatus.isEmpty()) {
                                if (connectStatus.trim().equals("1")) {
                                    if (status == 1) {
                                        Intent profileScreen = new Intent(mContext, MainHolderActivity.class);
                                        PropertyManagerApp.otherProfileId = uname;
                                        profileScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
                                        mContext.startActivity(profileScreen);
                                    }
                                } else if (connectStatus.trim().equals("2")) {
                                    Toast.makeText(mContext, "Connect Request by " + uname + " successfully rejected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                // Only NETWORK-kind errors show a toast; HTTP and conversion errors are just
                // logged.
                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d(TAG, "error = " + retrofitError.toString());
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (JSONException e) {
            // A JSON failure skips the network call entirely, but the local deletion above has
            // already happened.
            e.printStackTrace();
        }
    }

    /**
     * Holds the child views of one inflated row; it is stored as that row's tag.
     */
    static class Holder {
        CircleImageView profileImage;
        TextView brokerName, brokerArea, brokerPhone, connectStatTv, brokerRatingTv;
        RatingBar brokerRatingBar;
        Button acceptRequestBtn, rejectRequestBtn;
        LinearLayout btnLayout;
    }
}
