/*
 * Backs a list of customer rows: it binds each Customer's size, rent, deposit, contact, sharing
 * and appointment details into a recycled row view, and routes row taps to screens of
 * MainHolderActivity. Closing a customer goes through two confirmation dialogs. It then removes
 * the row from the shared list and the local table and posts the inactive status to the server;
 * the second dialog's "No" answer also stores a ClosedCustomer record and sends it. Sharing first
 * fetches the user's connected brokers and shows them with a generic share option, then either
 * posts a share request for the chosen broker or opens the system share sheet. Every server call
 * builds a JSON body by hand, sends it as UTF-8 with the session token, and reports back through
 * toasts, dialogs and progress spinners.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.AddCustomerResponse;
import in.pm.android.model.CloseCustomerResponse;
import in.pm.android.model.ClosedCustomer;
import in.pm.android.model.ConnectionsData;
import in.pm.android.model.ConnectionsRSVP;
import in.pm.android.model.ConnectionsResponse;
import in.pm.android.model.Customer;
import in.pm.android.model.ShareCustomerRSVP;
import in.pm.android.model.ShareCustomerResponse;
import in.pm.android.widgets.InfoDialogsFragment;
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
 * Adapter and also the click listener for three row views: the row container, the edit button and
 * the close button all route to onClick. onClick tells them apart by view id and finds the
 * Customer from the position stored in the view's tag.
 */
public class CustomerAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = CustomerAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Controls only whether the first close dialog is shown; its listener is attached either way.
     * It starts true and no method here changes it.
     */
    private boolean showConfirmationDialog = true;
    private int checkedBtnId;
    private boolean mActiveListingsShown = true;
    /**
     * One database helper per adapter; both DAOs are taken from it once, in the constructor.
     */
    private RoomysDatabaseHelper dbhelper;
    private Dao<Customer, Long> customerDao;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    /**
     * Brokers from the last connections response. Their order matches the names shown in the
     * picker, which is how a picked index is mapped back to a username.
     */
    private List<ConnectionsData> connectionsDataList = new ArrayList<>();
    /**
     * Labels for the broker picker, rebuilt on each share tap; whenever the picker is shown, the
     * generic share option is the last entry.
     */
    private ArrayList<String> namesArrayList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private OnCustomerCountChanged mListener;
    /**
     * Spinner owned by the adapter and reused by saveClosedCustomer; the close-customer request's
     * callbacks dismiss it. The other requests create their own local spinners instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Holder of the row most recently bound. getView reassigns it on every call, so it only
     * describes the current row inside that call.
     */
    private ViewHolder holder;
    /**
     * The same list object the caller passed in or swapped in, not a copy, so closing a customer
     * removes the item from the caller's list too.
     */
    private List<Customer> customerList = new ArrayList<>();
    private String user2;
    private String customerId;

    /**
     * A null source becomes an empty list, so getCount and getItem never see null. The context
     * given here backs every dialog, toast and startActivity call the adapter makes, and the close
     * spinner is built from it once.
     */
    public CustomerAdapter(Context cont, List<Customer> source, FragmentManager fragmentManager, OnCustomerCountChanged listener) {
        mContext = cont;
        this.customerList = source;
        if (source == null)
            this.customerList = new ArrayList<>();
        dbhelper = new RoomysDatabaseHelper(mContext);
        customerDao = dbhelper.getCustomerDao();
        closedCustomerLongDao = dbhelper.getClosedCustomerLongDao();
        this.fragmentManager = fragmentManager;
        mListener = listener;
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Closing Customer..");
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int i) {
        return customerList.get(i);
    }

    /**
     * The position doubles as the id, so ids shift when items are removed or the list is swapped.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.customer_list_row, null);
            holder = new ViewHolder();
            holder.parentContainer = (LinearLayout) view.findViewById(R.id.listings_container);
            holder.property_for = (TextView) view.findViewById(R.id.property_for);
            holder.name = (TextView) view.findViewById(R.id.customer_name);
            holder.contact = (TextView) view.findViewById(R.id.customer_number);
            holder.bhk = (TextView) view.findViewById(R.id.bhk);
            holder.rent = (TextView) view.findViewById(R.id.rent);
            holder.deposit = (TextView) view.findViewById(R.id.deposit);
            holder.editCustomer = (TextView) view.findViewById(R.id.edit_listing);
            holder.shareCustomerButton = (TextView) view.findViewById(R.id.customerShareBtn);
            holder.scheduleAppointmentBtn = (TextView) view.findViewById(R.id.scheduleAppointmentBtn);
            holder.closeCustomerBtn = (TextView) view.findViewById(R.id.closeCustomerBtn);
            holder.shareByTv = (TextView) view.findViewById(R.id.sharedByTv);
            holder.aptmntStatusTv = (TextView) view.findViewById(R.id.aptmentStatusTv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Positions go into the tags of the three views that use the shared onClick, which reads
        // them back to index customerList. They are set on every bind because a recycled view can
        // move to a different position.
        holder.parentContainer.setTag(Integer.valueOf(i));
        holder.editCustomer.setTag(Integer.valueOf(i));
        holder.closeCustomerBtn.setTag(Integer.valueOf(i));
        final Customer customer = customerList.get(i);
        // A null or empty sharer name shows the edit button and hides the shared-by label. Any
        // other name hides edit and shows "Shared By", so a customer shared by someone else cannot
        // be edited from its row.
        if (customer.getSharedByName() != null) {
            if (customer.getSharedByName().isEmpty()) {
                holder.editCustomer.setVisibility(View.VISIBLE);
                holder.shareByTv.setVisibility(View.GONE);
            } else {
                holder.editCustomer.setVisibility(View.GONE);
                holder.shareByTv.setVisibility(View.VISIBLE);
                holder.shareByTv.setText("Shared By : " + customer.getSharedByName());
            }
        } else {
            holder.editCustomer.setVisibility(View.VISIBLE);
            holder.shareByTv.setVisibility(View.GONE);
        }
        holder.parentContainer.setOnClickListener(this);
        holder.bhk.setText(" BHK : " + customer.getHouseSize());
        holder.rent.setText(" Rent : " + customer.getRent());
        holder.deposit.setText(" Deposit : " + customer.getDeposit());
        holder.name.setText(customer.getName());
        holder.contact.setText(customer.getContactNo());
        holder.property_for.setText(customer.getProperty_for());
        holder.editCustomer.setOnClickListener(this);
        holder.closeCustomerBtn.setOnClickListener(this);
        user2 = customer.getUser_id();
        // Share and schedule use per-row anonymous listeners that capture this row's customer, so
        // they need no position tag.
        holder.shareCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "id of sharing customer " + customer.getCustomerId());
                // Clearing here and again inside getConnectedBrokerNames keeps names from an
                // earlier share tap out of the new picker.
                namesArrayList.clear();
                getConnectedBrokerNames(customer);
            }
        });
        holder.scheduleAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.MANUAL_APPOINTMENT_FRAGMENT);
                intent.putExtra("data", customer);
                mContext.startActivity(intent);
            }
        });
        // Appointment label: a null or empty count hides it, and "0" shows the no-appointments
        // text even if a date is present. Any other count, for example "2", sets the text only
        // when both the date and the time are non-empty.
        if (customer.getAppointmentcount() != null && !customer.getAppointmentcount().isEmpty()) {
            holder.aptmntStatusTv.setVisibility(View.VISIBLE);
            if (customer.getAppointmentcount().equals("0")) {
                holder.aptmntStatusTv.setText("No appointments booked yet");
            } else if ((customer.getAppointmenttime() != null && !customer.getAppointmenttime().isEmpty())
                    && (customer.getAppointmentdate() != null && !customer.getAppointmentdate().isEmpty())) {
                holder.aptmntStatusTv.setText("Appointment on " + customer.getAppointmentdate() + " at " + customer.getAppointmenttime());
            }
        } else {
            holder.aptmntStatusTv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Only the container, edit and close ids are handled. The cast unboxes the Integer that
     * getView put in the tag, giving the index into customerList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the row body opens the customer detail screen with the Customer passed as
            // the "data" extra.
            case R.id.listings_container:
                Customer prop = customerList.get((int) v.getTag());
                Intent intent = new Intent(mContext, MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.CUSTOMER_DETAIL_FRAGMENT);
                intent.putExtra("data", prop);
                mContext.startActivity(intent);
                break;

            // Edit opens the add-customer screen with the same "data" extra, so that screen
            // receives the existing customer.
            case R.id.edit_listing:
                final Customer customer = customerList.get((int) v.getTag());
                Intent i = new Intent(mContext, MainHolderActivity.class);
                i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
                i.putExtra("data", customer);
                mContext.startActivity(i);
                break;

            case R.id.closeCustomerBtn:
                final Customer customerToClose = customerList.get((int) v.getTag());
                // The position is captured at tap time and used later inside the dialog callbacks,
                // where the item is removed by this index.
                final int deletePosition = (int) v.getTag();
                // First dialog: Yes (button1) opens a second dialog asking whether the deal
                // closed, and No (button2) only dismisses it.
                final InfoDialogsFragment info = InfoDialogsFragment.newInstance("Closing customer, Are you sure?", "Yes", "No", false);
                if (showConfirmationDialog)
                    info.show(fragmentManager, "");
                info.setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button1) {
                            final InfoDialogsFragment closeDealDialog = InfoDialogsFragment.newInstance("Deal closed with customer ?", "Yes", "No", false);
                            closeDealDialog.show(fragmentManager, "");
                            closeDealDialog.setLeftListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Second dialog, Yes: posts the inactive status while the
                                    // Customer is still in the list, removes it locally, then
                                    // opens the close-deal screen with the same Customer as
                                    // "data".
                                    if (v.getId() == R.id.button1) {
                                        info.dismiss();
                                        updateCustomerStatus(customerToClose);
                                        customerList.remove(deletePosition);
                                        // The local delete matches on the row's own id, so a
                                        // customer sharing the name stays. An SQLException is
                                        // only logged, and the list still updates.
                                        DeleteBuilder<Customer, Long> deleteBuilder = customerDao.deleteBuilder();
                                        try {
                                            deleteBuilder.where().eq("id", customerToClose.getId());
                                            deleteBuilder.delete();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();
                                        Intent i = new Intent(mContext, MainHolderActivity.class);
                                        i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.CLOSE_CUSTOMER_DEAL_FRAGMENT);
                                        i.putExtra("data", customerToClose);
                                        mContext.startActivity(i);
                                    }
                                    // Second dialog, No: removes the row and the local record
                                    // first. saveClosedCustomer then stores a ClosedCustomer and
                                    // posts the inactive status too, so both answers send that
                                    // status update.
                                    if (v.getId() == R.id.button2) {
                                        customerList.remove(deletePosition);
                                        DeleteBuilder<Customer, Long> deleteBuilder = customerDao.deleteBuilder();
                                        try {
                                            deleteBuilder.where().eq("id", customerToClose.getId());
                                            deleteBuilder.delete();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();
                                        saveClosedCustomer(customerToClose);
                                        closeDealDialog.dismiss();
                                    }
                                }
                            });
                        }
                        if (v.getId() == R.id.button2) {
                            info.dismiss();
                        }

                    }
                });
                break;
        }
    }

    /**
     * Html.fromHtml parses the text as HTML and String.valueOf flattens the result back to a
     * String, so any tags in the customer fields are dropped and entities decoded before sharing.
     */
    private String formMsgForSharing(Customer customer) {
        String msg = String.valueOf(Html.fromHtml(
                "Customer looking for " + customer.getHouseType() + " house type" +
                        " in locality : " + customer.getAddress() + " for " + customer.getProperty_for() +
                        " with " + customer.getHouseSize() + " BHK," +
                        "Rent : " + customer.getRent() + ", Deposit : " + customer.getDeposit() + "." +
                        " For more details install 'Estatebook' App from following link : https://play.google.com/store/apps/details?id=in.pm.android"));
        return msg;
    }

    /**
     * Copies the customer's details into a new ClosedCustomer with closedByBroker false and an
     * empty token amount, and stores it in the closed-customer table. It then posts the status
     * update and sends the closed record. A failed local insert is only logged, and both requests
     * still go out.
     */
    private void saveClosedCustomer(final Customer customer) {
        // This shared spinner is dismissed in sendClosedCustomerToServer's callbacks, not here.
        progressDialog.show();
        String closingTime = GeneralUtil.giveDate2();
        ClosedCustomer closedCustomer = new ClosedCustomer();
        closedCustomer.setCustomerName(customer.getName());
        closedCustomer.setCustomerPhone(customer.getContactNo());
        closedCustomer.setRent(customer.getRent());
        closedCustomer.setDeposit(customer.getDeposit());
        closedCustomer.setBhk(customer.getHouseSize());
        closedCustomer.setClosedByBroker(false);
        closedCustomer.setTokenAmount("");
        closedCustomer.setPropertyFor(customer.getProperty_for());
        closedCustomer.setHouseType(customer.getHouseType());
        closedCustomer.setAddress(customer.getAddress());
        closedCustomer.setBroker_id(customer.getUser_id());
        closedCustomer.setCustomerId(customer.getCustomerId());
        // A null closing time leaves that field unset rather than writing null into it.
        if (closingTime != null)
            closedCustomer.setTimeOfClosing(closingTime);

        try {
            closedCustomerLongDao.create(closedCustomer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        updateCustomerStatus(customer);
        sendClosedCustomerToServer(closedCustomer);
    }


    /**
     * Serialises the ClosedCustomer with Gson and wraps it as "data", next to "mobileId" and
     * "username" taken from the app-wide session values. These key names differ from the
     * "mobile_id" key that the other requests put inside data.
     */
    private void sendClosedCustomerToServer(ClosedCustomer closedCustomer) {
        RetrofitClient retroClient = new RetrofitClient();
        ApiService apiService = retroClient.getBrokerNetworkApiService();
        JSONObject body = new JSONObject();
        Gson converter = new Gson();
        String objString = converter.toJson(closedCustomer);
        try {
            JSONObject data = new JSONObject(objString);
            body.put("data", data);
            body.put("mobileId", PropertyManagerApp.mobile_id);
            body.put("username", PropertyManagerApp.userName);
            TypedInput typedBody = null;
            // UTF-8 is a charset every Java runtime must support, so this catch is not expected to
            // run; if it did, typedBody would stay null and be sent as is.
            try {
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Retrofit runs the request in the background and calls success or failure later, so
            // this method returns before the outcome is known.
            apiService.closeCustomer(PropertyManagerApp.token, typedBody, new Callback<CloseCustomerResponse>() {
                @Override
                public void success(CloseCustomerResponse closeCustomerResponse, Response response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Only status "1" gets a toast. A null response or any other status ends
                    // silently once the spinner closes.
                    if (closeCustomerResponse != null) {
                        String status = closeCustomerResponse.getStatus();
                        if (status != null && status.equals("1"))
                            Toast.makeText(mContext, "Customer Closed successfully", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Only network failures reach the user; HTTP and conversion errors just close
                    // the spinner.
                    if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        if (mContext != null)
                            Toast.makeText(mContext, "Bad network connection.Try again later.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type the constructor receives and keeps in mListener; it is given a customer count
     * and an active flag.
     */
    public interface OnCustomerCountChanged {
        void customerCountChanged(int count, boolean active);
    }

    /**
     * Replaces the backing list with the caller's own object and redraws, so later close actions
     * remove items from this new list.
     */
    public void swapItems(List<Customer> customerList) {
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    /**
     * Requests the user's broker connections and, on success, shows a picker of broker names plus
     * the generic share option. Status 0 in the response triggers a logout dialog, status 1 builds
     * the picker, and any other status shows nothing further.
     */
    private void getConnectedBrokerNames(final Customer customer) {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Loading Connections...");
        progressDialog.show();
        namesArrayList.clear();
        RetrofitClient retroClient = new RetrofitClient();
        String userName = PropertyManagerApp.userName;
        String mobileId = PropertyManagerApp.mobile_id;
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("mobile_id", mobileId);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedBody = null;
            // Only the inner data object is logged; the body also carries the App_Key entry.
            Log.d(TAG, "json data sending " + data.toString());
            try {
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The callback runs after this method has returned, using the captured customer and
            // the local spinner.
            brokerNetworkApiService.getConnections(PropertyManagerApp.token, typedBody,
                    new Callback<ConnectionsResponse>() {
                        @Override
                        public void success(final ConnectionsResponse connectionsResponse, Response response) {
                            // The spinner closes before any branch, so the later dismiss on an
                            // empty list repeats it on a dialog that is already closed.
                            progressDialog.dismiss();
                            if (connectionsResponse != null) {
                                Log.d(TAG, "rsvp is " + connectionsResponse.toString());
                                ConnectionsRSVP rsvp = connectionsResponse.getRSVP();
                                if (rsvp != null) {
                                    int status = rsvp.getStatus();
                                    if (status == 0) {
                                        // Status 0 is treated as a login conflict. The dialog's
                                        // only button logs the user out through GeneralUtil.
                                        final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
                                        logoutDialog.show(fragmentManager, "");
                                        logoutDialog.setBtnListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (v.getId() == R.id.okBtn)
                                                    GeneralUtil.performLogout(mContext);
                                            }
                                        });
                                    }
                                    if (status == 1) {
                                        // With no connections, the picker holds only the generic
                                        // share option at index 0, so a tap never reaches the
                                        // broker branch with an empty data list.
                                        if (rsvp.getComments().equals("No Connections Found")) {
                                            namesArrayList.add("Share using apps..");
                                            Toast.makeText(mContext, "Sorry No connected Agents", Toast.LENGTH_SHORT).show();
                                        } else {
                                            connectionsDataList = rsvp.getData();
                                            // A missing or empty data list ends here without
                                            // showing any picker.
                                            if (connectionsDataList == null || connectionsDataList.size() == 0) {
                                                progressDialog.dismiss();
                                                return;
                                            }
                                            // Names are added in the same order as
                                            // connectionsDataList, with the generic option
                                            // appended after them, so picker index n maps to
                                            // connectionsDataList.get(n). For example, brokers A
                                            // and B give [A, B, share option], and picking index 1
                                            // shares with B's username.
                                            for (int i = 0; i < connectionsDataList.size(); i++) {
                                                String brokerName = connectionsDataList.get(i).getName();
                                                namesArrayList.add(brokerName);
                                            }

                                            namesArrayList.add("Share using apps..");
                                        }
                                        // The labels are copied into a fixed array so the click
                                        // listener compares against exactly what the picker shows.
                                        final CharSequence[] names = namesArrayList.toArray(new CharSequence[namesArrayList.size()]);
                                        Log.d(TAG, "list is " + names.toString());
                                        AlertDialog.Builder listBuilder = new AlertDialog.Builder(mContext);
                                        listBuilder.setTitle("Select an agent");
                                        listBuilder.setItems(names, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The generic option is matched by its label and
                                                // opens the system chooser with a plain-text
                                                // ACTION_SEND carrying formMsgForSharing's text.
                                                if (names[which].equals("Share using apps..")) {
                                                    Intent sendIntent = new Intent();
                                                    sendIntent.setAction(Intent.ACTION_SEND);
                                                    String text = formMsgForSharing(customer);
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                                    sendIntent.setType("text/plain");
                                                    mContext.startActivity(Intent.createChooser(sendIntent, "Send using.."));
                                                } else {
                                                    Toast.makeText(mContext, "Customer will be shared with " + String.valueOf(names[which]), Toast.LENGTH_SHORT).show();
                                                    // which is the picker index; the order built above
                                                    // makes it the matching index in
                                                    // connectionsDataList.
                                                    shareCustomer(customer.getCustomerId(), connectionsDataList.get(which).getUsername());
                                                }
                                            }
                                        });
                                        // Both status-1 branches add the generic option, so the
                                        // list is never empty here and the picker is always shown
                                        // once this point is reached.
                                        if (namesArrayList.size() > 0)
                                            listBuilder.create().show();
                                    }

                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.d(TAG, "error = " + retrofitError.toString());
                            progressDialog.dismiss();
                            // A failure with no kind only closes the spinner; network failures
                            // also get a toast.
                            if (retrofitError.getKind() != null)
                                if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK))
                                    Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because the request is asynchronous, this normally logs the list before the callback has
        // filled it.
        Log.d(TAG, "list inside is " + namesArrayList.toString());
    }

    /**
     * Posts a share request naming the current user, the target broker's username as user2, the
     * device id and the customer id. Status "1" means shared and "0" already shared; any other
     * non-null status is treated as a login conflict and offers a logout.
     */
    private void shareCustomer(final String customerId, String username) {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Sharing Customer..");
        progressDialog.show();
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", PropertyManagerApp.userName);
            data.put("user2", username);
            data.put("mobile_id", PropertyManagerApp.mobile_id);
            data.put("customer_id", customerId);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedBody = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            brokerNetworkApiService.shareCustomer(PropertyManagerApp.token, typedBody, new Callback<ShareCustomerResponse>() {
                @Override
                public void success(ShareCustomerResponse customerResponse, Response response) {
                    // The spinner is local to this call, so only this request's callbacks close
                    // it.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    ShareCustomerRSVP rsvp = customerResponse.getRSVP();
                    if (rsvp != null) {
                        String status = rsvp.getStatus();
                        if (status.equals("1"))
                            Toast.makeText(mContext, "Customer shared successfully", Toast.LENGTH_SHORT).show();
                        else if (status.equals("0"))
                            Toast.makeText(mContext, "Customer already shared !!!", Toast.LENGTH_SHORT).show();
                        else {
                            // The only button here logs the user out through GeneralUtil, as in
                            // the connections request.
                            final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "Multiple login conflicts !!.You will be logged out, login back to continue using the app.", "Logout");
                            logoutDialog.show(fragmentManager, "");
                            logoutDialog.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.okBtn)
                                        GeneralUtil.performLogout(mContext);
                                }
                            });
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d(TAG, "error = " + retrofitError.toString());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // A failure with no kind only closes the spinner; network failures also get a
                    // toast when a context is present.
                    if (retrofitError.getKind() != null)
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            if (mContext != null)
                                Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById; getView
     * fills every field once, when a row is inflated.
     */
    static class ViewHolder {
        LinearLayout parentContainer;
        TextView property_for;
        TextView name;
        TextView contact;
        TextView bhk;
        TextView rent;
        TextView deposit;
        TextView editCustomer;
        TextView shareCustomerButton;
        TextView scheduleAppointmentBtn;
        TextView shareByTv;
        TextView aptmntStatusTv;
        TextView closeCustomerBtn;
    }

    /**
     * Marks the given Customer inactive in memory, on the same object the list holds, then
     * serialises it with Gson and posts it with type "status" to the addCustomer endpoint. It uses
     * its own spinner, separate from the field one. Status "1" is reported as closed and any other
     * non-null status as failed.
     */
    private void updateCustomerStatus(final Customer customer) {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Closing house..");
        progressDialog.show();
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        Gson converter = new Gson();
        // The flag is set before serialising so the JSON sent carries the inactive state; the
        // caller's object keeps this change.
        customer.setActive(false);
        String objString = converter.toJson(customer);
        JSONObject data = null;
        try {
            // If the Gson output does not parse, data stays null and the request is still built
            // and sent.
            data = new JSONObject(objString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The "type" value marks this as a status change on the same endpoint used for adding
            // customers.
            body.put("type", "status");
            body.put("data", data);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedBody = null;
            try {
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            brokerNetworkApiService.addCustomer(PropertyManagerApp.token, typedBody, new Callback<AddCustomerResponse>() {
                @Override
                public void success(AddCustomerResponse addPropertyResponse, Response response) {
                    // A null response or null status closes the spinner without any toast.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (addPropertyResponse != null) {
                        String status = addPropertyResponse.getStatus();
                        if (status != null) {
                            if (status.equals("1")) {
                                Toast.makeText(mContext, "Customer closed", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // A failure with no kind only closes the spinner; network failures also get a
                    // toast.
                    if (retrofitError.getKind() != null)
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK))
                            Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
