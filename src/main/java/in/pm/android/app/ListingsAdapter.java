/*
 * Shows a list of rental property records as rows and handles what the user can do from each row.
 * getView fills each recycled row from mSource through a ViewHolder, tags the row's clickable
 * views with the item position, and starts a background lookup of the property's first stored
 * picture. Row taps open details or edit screens. The share control fetches the user's connected
 * brokers from the server and offers them in a picker, which either posts a share request or opens
 * the system share sheet. The close control asks for confirmation, posts status 0, and on a "1"
 * reply removes the property from the list, saves it and reports the new count to the listener.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ConnectionsData;
import in.pm.android.model.ConnectionsRSVP;
import in.pm.android.model.ConnectionsResponse;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.SharePropPojo;
import in.pm.android.model.SharePropRSVP;
import in.pm.android.model.UpdatePropStatusResponse;
import in.pm.android.widgets.InfoDialogsFragment;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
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

public class ListingsAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = ListingsAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing list for the rows: a row position is an index into it. The constructor replaces null
     * with an empty list, so getCount then returns 0. setSource stores whatever list it is given.
     */
    private ArrayList<Property> mSource;
    private RoomysDatabaseHelper dbhelper;
    private Dao<Property, Long> propertyDao;
    private FragmentManager fragmentManager;
    private SharedPreferences userPreferences;
    private String user2;
    /**
     * Created once and shared by every share tap. The tap handler shows it, and either callback of
     * the connections request dismisses it.
     */
    private ProgressDialog progressDialog;
    private String userName;
    private int checkedBtnId;
    private String propId;
    private String mobileId;
    /**
     * Receives the remaining item count after a property is closed. togglePropertyStatus calls it
     * without a null check, so a listener must be supplied.
     */
    private OnListingsCountChanged mListener;
    /**
     * Passed back through countChanged so the listener knows which set of listings the count
     * belongs to. It starts true and only setSource changes it.
     */
    private boolean mActiveListingsShown = true;
    /**
     * Refers to the holder of the row bound most recently, because getView reassigns it on every
     * call.
     */
    private ViewHolder holder;

    /**
     * Called when the number of shown properties changes. newCount is the list size after the
     * removal.
     */
    public interface OnListingsCountChanged {
        void countChanged(final int newCount, final boolean isActiveListingsShown);
    }

    /**
     * Reads user_id and mobile_id once from the private "broker_preference" preferences, or gets
     * empty strings if they are absent. Both values go into every share-related request body. The
     * property DAO opened here is what togglePropertyStatus writes through.
     */
    public ListingsAdapter(Context cont, ArrayList<Property> source, FragmentManager fragmentManager, OnListingsCountChanged listener) {
        mContext = cont;
        mSource = source;
        if (source == null) {
            mSource = new ArrayList<>();
        }
        dbhelper = new RoomysDatabaseHelper(mContext);
        propertyDao = dbhelper.getPropertyDao();
        this.fragmentManager = fragmentManager;
        this.userPreferences = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        // Only built here. It first appears when a share control is tapped.
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Loading Connections...");
        this.mListener = listener;
        userPreferences = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        userName = userPreferences.getString("user_id", "");
        mobileId = userPreferences.getString("mobile_id", "");

    }

    @Override
    public int getCount() {
        return mSource.size();
    }


    @Override
    public Object getItem(int i) {
        // Returns the Property at the position. A position outside mSource throws
        // IndexOutOfBoundsException.
        return mSource.get(i);
    }

    /**
     * Gates showing the close confirmation in onClick. getView sets it to false and then back to
     * true, so it holds true once any bind has returned.
     */
    boolean showConfirmationDialog = true;

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when an item is removed from mSource.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row has its child views looked up once and kept in a holder stored as the row's
        // tag. Recycled rows then skip findViewById.
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_listings_overview, null);
            holder = new ViewHolder();
            holder.parentContainer = (LinearLayout) view.findViewById(R.id.listings_container);
            holder.house_type = (TextView) view.findViewById(R.id.house_type);
            holder.bhk = (TextView) view.findViewById(R.id.bhk);
            holder.rent = (TextView) view.findViewById(R.id.rent);
            holder.deposit = (TextView) view.findViewById(R.id.deposit);
            holder.sharePropertyTv = (TextView) view.findViewById(R.id.propertyShareTv);
            holder.propertyPic = (ImageView) view.findViewById(R.id.profilePic);
            holder.editProperty = (TextView) view.findViewById(R.id.edit_listing);
            holder.sharedByNameTv = (TextView) view.findViewById(R.id.sharedByNameTv);
            holder.editLayout = (LinearLayout) view.findViewById(R.id.editLayout);
            holder.closeHouseBtn = (TextView) view.findViewById(R.id.closeHouseBtn);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Position tags let the single shared onClick map a clicked view back to an index in
        // mSource. They must be reset on every bind because a recycled row may now show a
        // different position.
        holder.parentContainer.setTag(i);
        holder.editProperty.setTag(i);
        holder.closeHouseBtn.setTag(i);
        showConfirmationDialog = false;

        // A non-empty shared-by name marks a property shared by someone else: the name is shown
        // and the edit controls are hidden. A null or empty name shows the edit controls. Both
        // branches set visibility explicitly because a recycled row keeps its previous state.
        if (mSource.get(i).getSharedByName() != null) {

            if (!mSource.get(i).getSharedByName().isEmpty()) {
                holder.sharedByNameTv.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
                holder.sharedByNameTv.setText("Shared by : " + mSource.get(i).getSharedByName());

            } else {
                holder.sharedByNameTv.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.sharedByNameTv.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        }

        showConfirmationDialog = true;
        holder.parentContainer.setOnClickListener(this);
        holder.closeHouseBtn.setOnClickListener(this);

        // Each empty field shows "Not Mentioned". The getters are called without null checks, so
        // each must return a non-null string or binding throws NullPointerException.
        if (mSource.get(i).getHouse_type().isEmpty()) {
            holder.house_type.setText("Type : Not Mentioned");
        } else {
            holder.house_type.setText("Type : " + mSource.get(i).getHouse_type());
        }
        if (mSource.get(i).getHouse_size().isEmpty()) {
            holder.bhk.setText("BHK : Not Mentioned");
        } else {
            // A size of "0" is shown as RK. For example, "2" gives "BHK : 2" and "0" gives "BHK :
            // RK". Lowercasing does not change the digit comparison.
            if (mSource.get(i).getHouse_size().toLowerCase().equals("0")) {
                holder.bhk.setText("BHK : RK");
            } else {
                holder.bhk.setText("BHK : " + mSource.get(i).getHouse_size());
            }
        }
        if (mSource.get(i).getRent().isEmpty()) {
            holder.rent.setText("Rent : Not Mentioned");
        } else {
            holder.rent.setText("Rent : " + mSource.get(i).getRent());
        }
        if (mSource.get(i).getDeposit().isEmpty()) {
            holder.deposit.setText("Deposit : Not Mentioned");
        } else {
            holder.deposit.setText("Deposit : " + mSource.get(i).getDeposit());
        }

        // The edit link appears only when the property has a server id. The same id is sent as
        // serverId when closing and as property_id when sharing.
        if (mSource.get(i).getServerId() == null) {
            holder.editProperty.setVisibility(View.GONE);
        } else {
            holder.editProperty.setVisibility(View.VISIBLE);
        }

        holder.editProperty.setOnClickListener(this);

        user2 = mSource.get(i).getUser_id();

        // Captured by the share listener, so a tap acts on the property bound in this call. Each
        // bind installs a new listener, so a recycled row never keeps an older property.
        final Property property = mSource.get(i);
        holder.sharePropertyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is needed because the connections callback appends to this shared list.
                // Without it a second tap would list earlier names again.
                namesArrayList.clear();
                progressDialog.show();
                getConnectedBrokerNames(property);

            }
        });


        // A new task runs on every bind. The ImageView is held only weakly by the task. A recycled
        // row first drops its pending load and shows the placeholder, which stays when the
        // property has no picture.
        Picasso.with(mContext).cancelRequest(holder.propertyPic);
        holder.propertyPic.setImageResource(R.drawable.placeholder);
        // The local database id of the property is passed, which the task matches against the
        // property_id column of the pictures table.
        new FetchPhotosFromDb(holder.propertyPic, mContext).execute(mSource.get(i).
                getId());


        return view;
    }

    /**
     * Loads the first stored picture row for a property id off the main thread. The result is null
     * when there is none or when the query fails, and a null result leaves the image untouched, as
     * does any result once the view has been bound again.
     */
    static class FetchPhotosFromDb extends AsyncTask<Long, String, String> {
        Dao<Pictures, Long> picturesDao;
        Dao<Property, Long> propertyLongDao;
        RoomysDatabaseHelper dbHelper;
        WeakReference<ImageView> imageViewWeakReference;
        /**
         * Stays null when no picture row matches or the query throws. doInBackground returns it as
         * the task result.
         */
        String imageurl;
        Context mContext;

        public FetchPhotosFromDb(ImageView iv, Context cont) {

            imageViewWeakReference = new WeakReference<ImageView>(iv);
            // The row's view remembers its latest task, so an earlier task for it shows nothing.
            iv.setTag(this);
            mContext = cont;
            // Each task opens its own helper, which doInBackground closes in its finally block. A
            // task instance therefore serves a single load.
            dbHelper = new RoomysDatabaseHelper(mContext);
            picturesDao = dbHelper.getPicturesDao();
            propertyLongDao = dbHelper.getPropertyDao();
        }

        @Override
        protected String doInBackground(Long... params) {
            QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();
            try {
                // queryForFirst takes the first matching row, so a property with several pictures
                // shows just one, in whatever order the database returns.
                builder.where().eq("property_id", params[0]);
                Pictures picture = builder.queryForFirst();
                if (picture != null) {
                    imageurl = picture.getPic();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
            return imageurl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null result means no picture was found, so the placeholder set in getView stays in
            // place.
            if (imageViewWeakReference != null && s != null) {
                ImageView imageView = imageViewWeakReference.get();
                if (imageView != null && imageView.getTag() == this) {
                    if (imageurl.startsWith("http")
                            || imageurl.startsWith("file://")) {
                        Picasso.with(mContext)
                                .load(imageurl)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .fit()
                                .centerCrop()
                                .into(imageView);
                    } else {
                        // Plain local paths need the file scheme for Picasso
                        Picasso.with(mContext)
                                .load("file://" + imageurl)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .fit()
                                .centerCrop()
                                .into(imageView);
                    }

                }
            }

        }


    }

    /**
     * Dispatches on the clicked view's id. The int position comes from the tag getView set,
     * unboxed from Integer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.listings_container:

                Property prop = mSource.get((int) view.getTag());
                Log.d("Listings_container", " property sent is, deposit is " + mSource.get((int) view.getTag()).getDeposit());
                // Details and edit both open MainHolderActivity with the Property under "data".
                // DISPLAY_PAGE selects which screen it shows.
                Intent intent = new Intent(mContext, MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROPERTY_DETAILS_FRAGMENT);
                intent.putExtra("data", prop);

                mContext.startActivity(intent);

                break;

            case R.id.edit_listing:
                final Property property = mSource.get((int) view.getTag());
                Intent editIntent = new Intent(mContext, MainHolderActivity.class);
                editIntent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.EDIT_PROPERTY_FRAGMENT);
                editIntent.putExtra("data", property);

                mContext.startActivity(editIntent);

                break;
            case R.id.closeHouseBtn:
                final Property closeproperty = mSource.get((int) view.getTag());
                // A new confirmation dialog is built on each tap, and its listener is attached
                // after show. One listener receives both buttons and checks their ids.
                final InfoDialogsFragment info = InfoDialogsFragment.newInstance("The house will be closed. Are you sure about this ?", "Yes", "No", false);
                if (showConfirmationDialog) {
                    info.show(fragmentManager, "");
                }
                info.setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // button1 sends the close to the server, whose acceptance removes the item
                        // locally. button2 only dismisses.
                        if (view.getId() == R.id.button1) {
                            updatePropertyStatus(closeproperty, 0);

                        }
                        if (view.getId() == R.id.button2) {
                            info.dismiss();
                        }

                    }
                });


                break;
            default:

                break;
        }
    }

    /**
     * Marks the property active or inactive, drops it from the shown list by equals, redraws, and
     * then saves the change through the DAO. If the save throws SQLException, the error is only
     * logged and the item stays removed from the list. The count reported is the list size after
     * the removal.
     */
    public void togglePropertyStatus(Property property, boolean active_inactive) {
        property.setActive(active_inactive);
        this.mSource.remove(property);
        notifyDataSetChanged();
        try {
            propertyDao.update(property);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mListener.countChanged(mSource.size(), mActiveListingsShown);
    }

    /**
     * Replaces the rows and records whether they are the active listings. The flag is read only in
     * togglePropertyStatus, so setting it after the redraw does not affect what is drawn.
     */
    public void setSource(ArrayList<Property> source, boolean active_inactive) {
        mSource = source;
        notifyDataSetChanged();
        mActiveListingsShown = active_inactive;
    }

    /**
     * Filled from the connections response and read by the picker to turn a chosen index into a
     * username. Its order matches namesArrayList because the share-using-apps label is always
     * appended after every connection name.
     */
    private List<ConnectionsData> connectionsDataList = new ArrayList<>();

    /**
     * Posts {App_Key, data:{username, mobile_id}} as UTF-8 JSON with the app token. The call
     * returns at once and the callback runs later, so the log at the end always shows the list
     * before the response has filled it.
     */
    private void getConnectedBrokerNames(final Property property) {
        RetrofitClient retroClient = new RetrofitClient();

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("mobile_id", mobileId);


            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedInput = null;
            Log.d(TAG, "json data sending " + data.toString());

            try {
                typedInput = new TypedByteArray("application/json",
                        body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            brokerNetworkApiService.getConnections(PropertyManagerApp.token,
                    typedInput,
                    new Callback<ConnectionsResponse>() {
                        @Override
                        public void success(final ConnectionsResponse connectionsResponse, Response response) {
                            // The shared progress dialog is dismissed first, whatever the reply
                            // holds.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (connectionsResponse != null && connectionsResponse.getRSVP() != null) {
                                Log.d(TAG, "rsvp is " + connectionsResponse.toString());
                                ConnectionsRSVP rsvp = connectionsResponse.getRSVP();

                                if (rsvp != null) {
                                    int status = rsvp.getStatus();
                                    // Status 0 shows a logout dialog, and its okBtn performs the
                                    // logout. Status 1 builds the picker. Any other status does
                                    // nothing beyond the dismissal.
                                    if (status == 0) {
                                        final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.
                                                newInstance("Login Conflicts !!", "Multiple login conflicts !!.You will be logged out, login back to continue using the app.", "Logout");
                                        logoutDialog.show(fragmentManager, "");
                                        logoutDialog.setBtnListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (view.getId() == R.id.okBtn) {
                                                    GeneralUtil.performLogout(mContext);

                                                }
                                            }
                                        });
                                    }
                                    if (status == 1) {

                                        // A "No Connections Found" comment leaves only the
                                        // share-using-apps option. Otherwise the connection names
                                        // come first and the apps option last, so connections A
                                        // and B give ["A", "B", "Share using apps.."].
                                        if (rsvp.getComments().equals("No Connections Found")) {
                                            namesArrayList.add("Share using apps..");
                                            Toast.makeText(mContext, "Sorry No connected Agents", Toast.LENGTH_SHORT).show();
                                        } else {
                                            connectionsDataList = rsvp.getData();
                                            // An empty or missing data list ends here without
                                            // showing any picker.
                                            if (connectionsDataList == null || connectionsDataList.size() == 0) {
                                                progressDialog.dismiss();
                                                return;

                                            }
                                            for (int i = 0; i < connectionsDataList.size(); i++) {
                                                String brokerName = connectionsDataList.get(i).getName();
                                                namesArrayList.add(brokerName);
                                            }
                                            namesArrayList.add("Share using apps..");
                                        }

                                        final CharSequence[] names = namesArrayList.toArray
                                                (new CharSequence[namesArrayList.size()]);
                                        Log.d(TAG, "list is " + names.toString());
                                        AlertDialog.Builder listBuilder = new AlertDialog.Builder(mContext);
                                        listBuilder.setTitle("Select an agent");
                                        // With ["A", "B", "Share using apps.."], choosing index 2
                                        // opens the system chooser with a plain-text message.
                                        // Choosing 0 shares with A, because index 0 of
                                        // connectionsDataList is the same connection.
                                        listBuilder.setItems(names, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (names[i].equals("Share using apps..")) {
                                                    Intent sendIntent = new Intent();
                                                    sendIntent.setAction(Intent.ACTION_SEND);
                                                    String text = formMsgForSharing(property);
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                                                            text);
                                                    sendIntent.setType("text/plain");
                                                    mContext.startActivity(Intent.createChooser(sendIntent,
                                                            "Send using.."));
                                                } else {
                                                    Toast.makeText(mContext, "Property will be shared with " + names[i], Toast.LENGTH_SHORT).show();
                                                    // Sends the property's server id and the chosen
                                                    // connection's username, not its display name.
                                                    sendSharedProp(property.getServerId(), connectionsDataList.get(i).getUsername());
                                                }

                                            }
                                        });
                                        if (namesArrayList.size() > 0) {
                                            listBuilder.create().show();
                                        }
                                    }

                                }

                            }


                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.d(TAG, "error = " + retrofitError.toString());
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Only network failures produce a toast. HTTP and conversion errors
                            // are only logged.
                            if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)
                                    && mContext != null) {
                                Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "list inside is " + namesArrayList.toString());
    }

    /**
     * Joins landmark, size, rent and deposit with the store link, then passes the result through
     * Html.fromHtml and back to plain text. For example, landmark "Park", size "2", rent "9000"
     * and deposit "20000" give "Property available for rent in Park,2 BHK,Rent : 9000,Deposit :
     * 20000. For more details…". A size of "0" is not turned into RK here. Any markup or entities
     * in the fields are interpreted by fromHtml.
     */
    private String formMsgForSharing(Property property) {
        String msg = String.valueOf(Html.fromHtml("Property available for rent in " + property.getLandmark() + "," + property.getHouse_size() +
                " BHK," + "Rent : " + property.getRent() + "," + "Deposit : " + property.getDeposit() + ". For more details install 'Hashprop' App from following link : https://play.google.com/store/apps/details?id=in.pm.android"));

        return msg;


    }

    /**
     * Picker labels, cleared on each share tap and refilled from the connections response.
     */
    private ArrayList<String> namesArrayList = new ArrayList<>();

    /**
     * Posts {App_Key, data:{username, user2, mobile_id, property_id}}, where user2 is the
     * receiving broker's username. The reply status is a string here, unlike the int status in the
     * connections reply.
     */
    private void sendSharedProp(String propId, String sharingUname) {
        RetrofitClient retroClient = new RetrofitClient();

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("user2", sharingUname);
            data.put("mobile_id", mobileId);
            data.put("property_id", propId);


            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedInput = null;
            Log.d(TAG, "json data sending " + data.toString());

            try {
                typedInput = new TypedByteArray("application/json",
                        body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            brokerNetworkApiService.sendShareProperty(PropertyManagerApp.token,
                    typedInput,
                    new Callback<SharePropPojo>() {
                        @Override
                        public void success(SharePropPojo sharePropPojo, Response response) {
                            // The reply object is used without a null check, so a null body would
                            // throw here.
                            Log.d(TAG, "rsvp is " + sharePropPojo.toString());
                            SharePropRSVP rsvp = sharePropPojo.getRSVP();
                            if (rsvp != null) {
                                String status = rsvp.getStatus();
                                // "1" means the share was made and "0" means it already existed.
                                // Any other status shows the logout dialog, whose okBtn logs the
                                // user out.
                                if (status.equals("1")) {
                                    Toast.makeText(mContext, "Property shared successfully", Toast.LENGTH_SHORT).show();
                                } else if (status.equals("0")) {
                                    Toast.makeText(mContext, "Property already shared !!!", Toast.LENGTH_SHORT).show();
                                } else {
                                    final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.
                                            newInstance("Login Conflicts !!", "You will be logged out, login again to continue using the app.", "Logout");
                                    logoutDialog.show(fragmentManager, "");
                                    logoutDialog.setBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (view.getId() == R.id.okBtn) {
                                                GeneralUtil.performLogout(mContext);

                                            }
                                        }
                                    });
                                }
                            }


                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.d(TAG, "error = " + retrofitError.toString());
                            if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)
                                    && mContext != null) {
                                Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own local progress dialog, hiding the shared field, so closing and sharing never
     * dismiss each other's dialog. The body holds only type, status and serverId, without the
     * App_Key or user fields the share requests send. The only caller in this adapter passes
     * status 0.
     */
    private void updatePropertyStatus(final Property property, int status) {

        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Closing house..");
        progressDialog.show();

        RetrofitClient retrofitClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        try {
            body.put("type", "status");
            body.put("status", status);
            body.put("serverId", property.getServerId());
            ApiService apiService = retrofitClient.getBrokerNetworkApiService();
            try {
                TypedInput typedInput = new TypedByteArray("application/json",
                        body.toString().getBytes("UTF-8"));
                apiService.updatePropStatus(PropertyManagerApp.token,
                        typedInput,
                        new Callback<UpdatePropStatusResponse>() {
                            @Override
                            public void success(UpdatePropStatusResponse updatePropStatusResponse, Response response) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (updatePropStatusResponse != null) {
                                    String status = updatePropStatusResponse.getStatus();
                                    // Only status "1" closes the property locally and shows a
                                    // toast. Any other status is ignored after the dialog is
                                    // dismissed.
                                    if (status != null && status.equals("1")) {
                                        togglePropertyStatus(property, false);
                                        Toast.makeText(mContext, "Property Deactivated", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // As with the other requests, only network failures are shown to
                                // the user. The property stays in the list whenever the request
                                // fails.
                                if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)
                                        && mContext != null) {
                                    Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the child views of one row. It is stored as the row view's tag so a recycled row
     * reuses its lookups.
     */
    static class ViewHolder {
        LinearLayout parentContainer;
        TextView house_type;
        TextView bhk;
        TextView rent;
        TextView deposit;
        ImageView propertyPic;
        TextView editProperty;
        TextView sharePropertyTv;
        TextView sharedByNameTv;
        LinearLayout editLayout;
        TextView closeHouseBtn;
    }
}
