/*
 * Shows one customer's requirements, lets the user pick a date and time, and books an appointment
 * with the broker server for that customer. The customer comes in through the fragment arguments
 * and fills the summary text. The schedule button checks for a network, then checks the fields,
 * then posts a JSON request. On a success status, the callback updates the customer's stored
 * appointment count, date and time, inserts a local Appointments row, and closes the host
 * activity. The date and time text views hold the picked values and are read again both when the
 * request is built and when the row is saved.
 */
package in.pm.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.DatePickerFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.AddAppointmentResponse;
import in.pm.android.model.Appointments;
import in.pm.android.model.Customer;
import in.pm.android.widgets.TimePickerFragment;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ScheduleAppointmentFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DateSetListner, TimePickerFragment.TimeSetListner {

    private static final String TAG = ScheduleAppointmentFragment.class.getSimpleName();
    private View view;
    private Customer customer;
    private Context mContext;
    private TextView nameTv, numberTv, requiremnentsTv, timeTv, dateTv;
    private EditText extraMsgEt;
    private Button scheduleBtn;
    private RoomysDatabaseHelper databaseHelper;
    private Dao<Appointments, Long> appointmentsLongDao;
    private Dao<Customer, Long> customerLongDao;
    /**
     * Parsed from the customer's appointment-count string in onCreateView, and stays 0 when that
     * string is null or empty. On a successful booking the customer is saved with this value plus
     * one, so a stored count of "2" becomes "3".
     */
    private int currentAptmntCount;
    /**
     * Display labels set in initViews. "Either" is widened to a combined label, and the same
     * strings are later sent as property_for and houseType in the request.
     */
    private String propertyFor, houseType;

    /**
     * The customer travels as a Serializable under the "model" key, so the fragment must be built
     * here for onCreate to find it.
     */
    public static Fragment newInstance(Customer customer) {
        ScheduleAppointmentFragment fragment = new ScheduleAppointmentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", customer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customer = (Customer) getArguments().getSerializable("model");
        }
        // The DAOs are opened up front because the network callback uses them later to update the
        // customer and insert the appointment.
        databaseHelper = new RoomysDatabaseHelper(getActivity());
        appointmentsLongDao = databaseHelper.getAppointmentsDao();
        customerLongDao = databaseHelper.getCustomerDao();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_manual_appointment, container, false);
        nameTv = (TextView) view.findViewById(R.id.customerNameTv);
        numberTv = (TextView) view.findViewById(R.id.customerNumberTv);
        requiremnentsTv = (TextView) view.findViewById(R.id.customerRequirementsTv);
        timeTv = (TextView) view.findViewById(R.id.selectTimeTv);
        dateTv = (TextView) view.findViewById(R.id.selectDateTv);
        extraMsgEt = (EditText) view.findViewById(R.id.extraMsgTv);
        scheduleBtn = (Button) view.findViewById(R.id.scheduleBtn);

        // A non-numeric count string would make parseInt throw here. This line, initViews, and
        // sendAppointmentData all dereference customer, so the "model" argument is required.
        if (customer.getAppointmentcount() != null && !customer.getAppointmentcount().isEmpty())
            currentAptmntCount = Integer.parseInt(customer.getAppointmentcount());

        timeTv.setOnClickListener(this);
        dateTv.setOnClickListener(this);
        scheduleBtn.setOnClickListener(this);
        initViews(customer);
        return view;
    }

    private void initViews(Customer customer) {
        nameTv.setText("Name : " + customer.getName());
        numberTv.setText("Number : " + customer.getContactNo());
        // The match ignores case, so "either" or "EITHER" also becomes "Bachelor/Family". Any
        // other value is shown as is.
        if (customer.getProperty_for().equalsIgnoreCase("Either"))
            propertyFor = "Bachelor/Family";
        else
            propertyFor = customer.getProperty_for();
        if (customer.getHouseType().equalsIgnoreCase("Either"))
            houseType = "Independent/Apartment";
        else
            houseType = customer.getHouseType();

        requiremnentsTv.setText("Requirements : " + customer.getHouseSize() + " BHK"
                + "\nRent : " + customer.getRent()
                + "\nDeposit : " + customer.getDeposit()
                + "\nLooking for : " + propertyFor
                + "\nArea : " + customer.getAddress()
                + "\nHouse Type : " + houseType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectTimeTv:
                showTimePickerDialog(timeTv);
                break;
            case R.id.selectDateTv:
                showDatePicker();
                break;
            case R.id.scheduleBtn:
                // The network is checked before the fields, so with no connection the user sees
                // the internet alert and no field errors.
                if (GeneralUtil.isNetworkAvailable(mContext)) {
                    if (isAllFieldsComplete())
                        sendAppointmentData(customer);
                } else
                    GeneralUtil.showInternetDisabledAlertToUser(mContext);
                break;

        }
    }

    /**
     * Builds a nested JSON body and posts it, then handles the outcome asynchronously. The
     * progress dialog is shown before the call and dismissed in success, or in failure while the
     * fragment is attached.
     */
    private void sendAppointmentData(final Customer customer) {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Booking Appointment");
        progressDialog.show();
        RetrofitClient client = new RetrofitClient();
        ApiService apiService = client.getBrokerNetworkApiService();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("customer_id", customer.getCustomerId());
            data.put("customer_name", customer.getName());
            data.put("customer_phone", customer.getContactNo());
            data.put("apt_date", dateTv.getText().toString());
            data.put("apt_time", timeTv.getText().toString());
            data.put("rent", customer.getRent());
            data.put("bhk", customer.getHouseSize());
            data.put("deposit", customer.getDeposit());
            data.put("property_for", propertyFor);
            // The appointment type is fixed to "customer", and the same value is written to the
            // local row.
            data.put("appointment_type", "customer");
            data.put("address", customer.getAddress());
            data.put("houseType", houseType);
            data.put("brokerMessage", extraMsgEt.getText().toString());
            // The user name and device id wrap the appointment fields, which sit under the "data"
            // key.
            body.put("username", PropertyManagerApp.userName);
            body.put("mobile_id", PropertyManagerApp.mobile_id);
            body.put("data", data);
            TypedInput in = null;
            try {
                in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The auth token is sent as its own argument, apart from the JSON body.
            apiService.addAppointment(PropertyManagerApp.token, in, new Callback<AddAppointmentResponse>() {
                @Override
                public void success(AddAppointmentResponse appointmentResponse, Response response) {
                    progressDialog.dismiss();
                    if (appointmentResponse != null) {
                        String status = appointmentResponse.getStatus();
                        if (status != null) {
                            // Status "0" asks the user to log in again, and only while the
                            // fragment is attached. Status "1" is the booking path. Any other
                            // status, or a null status, just closes the dialog.
                            if (status.equals("0") && getActivity() != null)
                                Toast.makeText(getActivity(), "Please logout and login again", Toast.LENGTH_SHORT).show();
                            else if (status.equals("1")) {
                                String aptId = appointmentResponse.getAppointmentId();
                                String customerId = appointmentResponse.getCustomerId();
                                // The customer object updated here is the one from the arguments.
                                // The date and time are read again from the views at response
                                // time, not at request time.
                                customer.setAppointmentcount(String.valueOf(currentAptmntCount + 1));
                                customer.setAppointmenttime(timeTv.getText().toString());
                                customer.setAppointmentdate(dateTv.getText().toString());
                                try {
                                    customerLongDao.update(customer);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // The local appointment is saved even if the customer update
                                // threw, because that exception is only printed.
                                saveAppointmentToDb(aptId, customerId);
                            }
                        }

                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Only NETWORK failures produce a toast. HTTP and conversion errors close the
                    // dialog silently.
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK))
                        Toast.makeText(getActivity(), "Bad network connection.Try again later.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Copies the fragment's customer and the picked values into a new Appointments row, using the
     * appointment and customer ids returned by the server. Unlike the request, it stores the raw
     * property_for value rather than the widened label, and it leaves out houseType.
     */
    private void saveAppointmentToDb(String aptId, String customerId) {
        Appointments appointments = new Appointments();
        appointments.setBroker_id(customer.getUser_id());
        appointments.setCustomer_name(customer.getName());
        appointments.setCustomer_phone(customer.getContactNo());
        appointments.setApt_time(timeTv.getText().toString());
        appointments.setApt_date(dateTv.getText().toString());
        appointments.setRent(customer.getRent());
        appointments.setDeposit(customer.getDeposit());
        appointments.setMessage(extraMsgEt.getText().toString());
        appointments.setAppointment_id(aptId);
        appointments.setCustomer_id(customerId);
        appointments.setBhk(customer.getHouseSize());
        appointments.setProperty_for(customer.getProperty_for());
        appointments.setAppointment_type("customer");
        appointments.setAddress(customer.getAddress());
        try {
            appointmentsLongDao.create(appointments);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The toast and finish() run whether or not the insert succeeded, while the screen is still
        // attached. Finishing closes the whole host activity, not just this fragment.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), "Appointment added successfully", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * Time is checked before date, so only one error is flagged at a time. With both empty, only
     * the time view gets an error and the focus.
     */
    private boolean isAllFieldsComplete() {
        boolean isComplete = false;
        if (timeTv.getText().toString().isEmpty()) {
            timeTv.setError("Time is required");
            timeTv.requestFocus();
        } else if (dateTv.getText().toString().isEmpty()) {
            dateTv.setError("Date is required");
            dateTv.requestFocus();
        } else
            isComplete = true;
        return isComplete;

    }

    private void showDatePicker() {
        DialogFragment picker = new DatePickerFragment();
        // The date picker gets this fragment as its target with request code 1010, while the time
        // picker below gets an explicit listener instead.
        picker.setTargetFragment(this, 1010);
        picker.show(getFragmentManager(), "Available from");

    }

    public void showTimePickerDialog(View view) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setOnTimeSetListener(this);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onDateSet(String date) {
        // The date string is stored exactly as given, and that same text is later sent as apt_date
        // and saved locally.
        dateTv.setText(date);
    }

    @Override
    public void onTimeSet(String time) {
        // The time string is kept verbatim and becomes apt_time in both the request and the local
        // row.
        timeTv.setText(time);
    }
}
