/*
 * Shows appointment rows in a list and runs a two-step flow to close an appointment from its row.
 * The adapter keeps its own appointment list, which getView reads for each row and
 * toggleAptmntStatus shrinks as appointments close. A confirmed close updates the local database
 * and the server, then asks whether a deal was made. Answering yes opens a screen with the
 * converted customer. Answering no records a closed customer locally and uploads it, with a
 * progress dialog shown until the upload's callback returns.
 */
package in.pm.android.appointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.customviews.FontTextView;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Appointments;
import in.pm.android.model.CloseCustomerResponse;
import in.pm.android.model.ClosedCustomer;
import in.pm.android.model.Customer;
import in.pm.android.widgets.InfoDialogsFragment;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Each close removes the row from the list here, so the list only holds appointments still shown
 * as open.
 */
public class AptFragmentAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Starts empty so a null list from the constructor still gives zero rows instead of failing in
     * getCount.
     */
    private List<Appointments> arrayList = new ArrayList<Appointments>();
    private LayoutInflater mLayoutInflater;
    /**
     * Written when an appointment is confirmed closed and read later by the deal dialog's buttons.
     */
    private Customer customerToClose = new Customer();
    private AppointmentStatusChangeListener mListener;
    /**
     * Shared across getView calls; each call reassigns it before use, so it only ever holds the
     * current row's views.
     */
    ViewHolder holder;
    Dao<Appointments, Long> appointmentsDao;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    RoomysDatabaseHelper dbRoomysDatabaseHelper;
    private ProgressDialog progressDialog;
    FragmentManager fragmentManager;


    public AptFragmentAdapter(Context context,
                              List<Appointments> list, FragmentManager fragmentManager, AppointmentStatusChangeListener listener) {
        super();
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        dbRoomysDatabaseHelper = new RoomysDatabaseHelper(context);
        appointmentsDao = dbRoomysDatabaseHelper.getAppointmentsDao();
        closedCustomerLongDao = dbRoomysDatabaseHelper.getClosedCustomerLongDao();
        if (list != null)
            this.arrayList = list;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
        // Created once and reused for every upload; saveClosedCustomer shows it and only the
        // network callbacks dismiss it.
        progressDialog = AddPropertyFragment.createProgressDialog(context,"Closing Customer..");

    }


    @Override
    public int getCount() {
        Log.d("get count","count is "+ arrayList.size());

        return arrayList.size();

    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Ids are list positions, so an id does not follow an appointment once earlier rows are
     * removed.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Caches a row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView custmr_name;
        TextView customer_phone;
        TextView apt_at;
        TextView property_for;
        TextView rent;
        TextView msg;
        FontTextView closeAptBtn;

    }
    boolean showConfirmationDialog = true;
    int checkedBtnId;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.frag_aptmnt_row, null);
            holder = new ViewHolder();
            holder.custmr_name = (TextView) convertView
                    .findViewById(R.id.customer_name);
            holder.customer_phone = (TextView) convertView
                    .findViewById(R.id.customer_number);
            holder.apt_at = (TextView) convertView
                    .findViewById(R.id.aptment_time_date);
            holder.property_for = (TextView) convertView
                    .findViewById(R.id.property_for);
            holder.rent = (TextView) convertView.findViewById(R.id.rent);
            holder.msg = (TextView) convertView.findViewById(R.id.message);
            holder.closeAptBtn = (FontTextView)convertView.findViewById(R.id.closeAptBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Declared final so the click listeners below keep this row's appointment even after the
        // list changes.
        final Appointments appointments = arrayList.get(position);
        Log.d("apt fragment adapter","status = "+arrayList.get(position).getAptStatus_open());
        showConfirmationDialog = true;
        holder.custmr_name.setText(Html.fromHtml("<b>" + (arrayList.get(position).getCustomer_name()) + "</b>"));
        holder.property_for.setText(Html.fromHtml("<b>" + (arrayList.get(position).getProperty_for()) + "</b>"));


        String dateString = arrayList.get(position).getApt_date();

        String inputDate=null;

        // A date string with any ASCII letter is shown as is without a weekday; only digit strings
        // go on to be parsed.
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(dateString);
        if(matcher.find()){

            Log.d("pattern test","contains letters");

        }
        else {
            inputDate=  dateString;
            Log.d("pattern test","does not contain letters");
        }

        String dayName = "";

        // An empty date string passes the letter check but is skipped here, leaving dayName empty.
        if (inputDate != null && !inputDate.isEmpty()) {
            SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date date = null;
            try {
                // A string that does not fit dd/MM/yyyy leaves date null, so dayName stays empty
                // and the row still renders.
                date = inFormat.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // EEEE gives the full weekday name in the device's default locale.
            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");

            if (date != null) {
                dayName = outFormat.format(date);
            }
        }



        // For example, with time "10:00" and date "Tomorrow" the letter check skips parsing and
        // the row shows "10:00, , Tomorrow".
        holder.apt_at.setText(Html.fromHtml("<b>" + (arrayList.get(position).getApt_time()+", "+dayName+", "+arrayList.get(position).getApt_date()) + "</b>"));
        holder.customer_phone.setText(Html.fromHtml("<b>" + (arrayList
                .get(position).getCustomer_phone()) + "</b>"));
        holder.rent.setText(Html.fromHtml("<b>" + (arrayList.get(position).getRent()) + "</b>"));
        holder.msg.setText(Html.fromHtml("<b> Message : </b>" + (arrayList.get(position).getMessage())));


        // A listener is set on every bind, replacing the one left on a recycled row, so each click
        // acts on the appointment now shown.
        holder.closeAptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InfoDialogsFragment info = InfoDialogsFragment.newInstance("Do you really want to close this appointment ?", "Yes", "No", false);
                info.show(fragmentManager, "");
                // The same listener gets both dialog buttons and tells them apart by id: button1
                // is "Yes", button2 is "No".
                info.setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button1) {
                            // The customer is built before toggleAptmntStatus removes the
                            // appointment from the list; the final local still holds it.
                            customerToClose = parseAptmntToCustomer(appointments);
                            info.dismiss();
                            // The local list and database change first, and the server is told
                            // afterwards without waiting for its answer.
                            toggleAptmntStatus(appointments,0);

                            // Status 0 is the value passed to toggleAptmntStatus just above.
                            updateAptmntStatus(appointments.getAppointment_id(),0 );

                            // Both branches read the adapter field customerToClose, which holds the
                            // customer from the last confirmed close.
                            final InfoDialogsFragment closeDealDialog = InfoDialogsFragment.newInstance("Deal closed with customer ?", "Yes", "No", false);
                            closeDealDialog.show(fragmentManager, "");
                            closeDealDialog.setLeftListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.button1) {
                                        closeDealDialog.dismiss();
                                        // Yes: hands the converted customer to the deal-closing
                                        // page under the "data" extra.
                                        Intent i = new Intent(mContext, MainHolderActivity.class);
                                        i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.CLOSE_CUSTOMER_DEAL_FRAGMENT);
                                        i.putExtra("data", customerToClose);
                                        mContext.startActivity(i);

                                    }
                                    // No: records the customer as closed without a deal and
                                    // uploads that record.
                                    if (v.getId() == R.id.button2) {
                                        saveClosedCustomer(customerToClose);
                                        closeDealDialog.dismiss();
                                    }
                                }
                            });
                        }
                        if(v.getId() == R.id.button2) {
                            info.dismiss();
                        }


                    }
                });


            }
        });

        return convertView;
    }

    /**
     * Keeps the given list itself, so later removals in toggleAptmntStatus also change the
     * caller's list.
     */
    public void swapItems(List<Appointments> appointmentsArrayList) {
        this.arrayList = appointmentsArrayList;
        notifyDataSetChanged();
    }

    //Convert appointment object to customer object
    private Customer parseAptmntToCustomer(Appointments appointments) {

        // Copies only name, phone, broker id, property type, size, rent and deposit; other
        // Customer fields keep the values a new Customer holds.
        Customer customer = new Customer();
        customer.setName(appointments.getCustomer_name());
        customer.setContactNo(appointments.getCustomer_phone());
        customer.setUser_id(appointments.getBroker_id());
        customer.setProperty_for(appointments.getProperty_for());
        customer.setHouseSize(appointments.getBhk());
        customer.setRent(appointments.getRent());
        customer.setDeposit(appointments.getDeposit());
        return customer;

    }

    /**
     * Used here with 0 when an appointment is confirmed closed; the appointment is removed from
     * the shown list whatever value is passed.
     */
    public void toggleAptmntStatus(Appointments appointment, int open_close) {
        appointment.setAptStatus_open(open_close);
        // List.remove(Object) matches by equals; if nothing matches, the list and count stay
        // unchanged.
        arrayList.remove(appointment);
        try {
            // A database failure is only logged; the row is still removed from the list and the
            // listener still fires.
            appointmentsDao.update(appointment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        // Reports how many appointments remain, for example 2 after closing one of 3.
        mListener.OnAppointmentStatusChanged(arrayList.size());
    }

    /**
     * Saves locally first and then uploads, and the upload runs even when the insert fails.
     */
    private void saveClosedCustomer(Customer customer) {
        progressDialog.show();
        String closingTime = GeneralUtil.giveDate2();


        ClosedCustomer closedCustomer = new ClosedCustomer();
        closedCustomer.setCustomerName(customer.getName());
        closedCustomer.setCustomerPhone(customer.getContactNo());
        closedCustomer.setRent(customer.getRent());
        closedCustomer.setDeposit(customer.getDeposit());
        closedCustomer.setBhk(customer.getHouseSize());
        // Marks the record as closed without a broker deal, so the token amount is left empty.
        closedCustomer.setClosedByBroker(false);
        closedCustomer.setTokenAmount("");
        closedCustomer.setPropertyFor(customer.getProperty_for());
        closedCustomer.setHouseType(customer.getHouseType());
        closedCustomer.setAddress(customer.getAddress());
        closedCustomer.setBroker_id(customer.getUser_id());
        closedCustomer.setCustomerId(customer.getCustomerId());
        // Without a closing time the field keeps whatever ClosedCustomer sets by default.
        if (closingTime != null) {
            closedCustomer.setTimeOfClosing(closingTime);
        }
        try {
            closedCustomerLongDao.create(closedCustomer);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        sendClosedCustomerToServer(closedCustomer);

    }

    private void sendClosedCustomerToServer(ClosedCustomer closedCustomer) {
        RetrofitClient retroClient = new RetrofitClient();
        ApiService apiService = retroClient.getBrokerNetworkApiService();
        JSONObject body = new JSONObject();
        Gson converter = new Gson();
        // Gson turns the record into JSON text, which is parsed back into a JSONObject so "data"
        // is sent as a nested object rather than a quoted string.
        String objString = converter.toJson(closedCustomer);
        try {
            JSONObject data = new JSONObject(objString);

            body.put("data", data);
            body.put("mobileId", PropertyManagerApp.mobile_id);
            body.put("username", PropertyManagerApp.userName);
            try {
                // The body is sent as raw UTF-8 JSON bytes of the form
                // {"data":{...},"mobileId":...,"username":...}.
                TypedInput in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
                // The callback runs later, after this method has returned; it dismisses the
                // progress dialog on both success and failure.
                apiService.closeCustomer(PropertyManagerApp.token, in, new Callback<CloseCustomerResponse>() {
                    @Override
                    public void success(CloseCustomerResponse closeCustomerResponse, Response response) {

                        progressDialog.dismiss();
                        if (closeCustomerResponse != null) {

                            String status = closeCustomerResponse.getStatus();

                            // A toast appears only for status "1"; any other status or a null
                            // response just closes the dialog.
                            if (status != null && status.equals("1")) {

                                Toast.makeText(mContext, "Customer Closed successfully", Toast.LENGTH_SHORT).show();

                            }

                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        progressDialog.dismiss();
                        // Only network failures produce a message; other error kinds close the
                        // dialog without a message.
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK))
                            Toast.makeText(mContext, "Bad network connection.Try again later.", Toast.LENGTH_SHORT).show();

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
     * Sends the new status for one appointment without waiting for an answer; both callbacks are
     * empty, so the outcome never reaches the user or the local data.
     */
    private void updateAptmntStatus(String appointment_id, int status) {
        RetrofitClient retroClient = new RetrofitClient();
        ApiService apiService = retroClient.getBrokerNetworkApiService();
        JSONObject body = new JSONObject();
        try {
            // The body has the form {"appointment_id":..., "status":..., "App_Key":...} and is
            // sent as UTF-8 JSON with the session token.
            body.put("appointment_id", appointment_id);
            body.put("status", status);
            body.put("App_Key", "YOUR_APP_KEY");
            try {
                TypedInput in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
                apiService.changeAptmntStatus(PropertyManagerApp.token, in, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {


                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {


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
     * Notified after each close with the number of rows left, so the host can react, for example
     * when the list is empty.
     */
    public interface AppointmentStatusChangeListener {
        public void OnAppointmentStatusChanged(int count);
    }
}
