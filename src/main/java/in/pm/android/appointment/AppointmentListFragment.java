/*
 * Shows the user's appointments, read from a local ORMLite table and filtered by the period picked
 * in a spinner (today, current week, current month, or all). Every filter also keeps only rows
 * with aptStatus_open = 1. When the table is empty on view creation, a Retrofit request fetches
 * the appointments, stores each returned row, and re-runs the current spinner selection to rebuild
 * the list. The broadcast "update.appointment.list" triggers the same reload, but only while the
 * fragment sits between onResume and onPause. Each loader builds a fresh AptFragmentAdapter and
 * writes the row count into the title, and the adapter can rewrite that count through
 * OnAppointmentStatusChanged.
 */
package in.pm.android.appointment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Appointments;
import in.pm.android.model.FetchAppointmentRSVP;
import in.pm.android.model.FetchAppointmentResponse;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Serves as the callback target for the adapter's status changes and for the period spinner, so
 * both the row count in the title and the shown rows are driven from here.
 */
public class AppointmentListFragment extends Fragment implements AptFragmentAdapter.AppointmentStatusChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Working list that several methods replace wholesale. setAppointmentValues first appends
     * fetched rows to it, then overwrites it with the open rows read back from the table.
     */
    private List<Appointments> appointmentsList = new ArrayList<>();
    private Dao<Appointments, Long> appointmentsLongDao;
    /**
     * Cached by getInstance, so every caller in the process gets this one fragment object rather
     * than a new one.
     */
    private static Fragment fragment;
    private static final String TAG = AppointmentListFragment.class.getSimpleName();
    private TextView apt_title;
    private TextView emptyView;
    private RoomysDatabaseHelper dbhHelper;
    private ListView lv;
    private View parentView;
    private Spinner appointmentSpinner;
    private AptFragmentAdapter adapter;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new AppointmentListFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        parentView = inflater.inflate(R.layout.frag_aptmnt_list, container, false);
        lv = (ListView) parentView.findViewById(R.id.apt_listview);
        //spinner
        appointmentSpinner = (Spinner) parentView.findViewById(R.id.apt_time_spinner);
        // The spinner's entries come from a string-array resource, and their positions 0 to 3 must
        // line up with the cases in onItemSelected. Android also reports the spinner's initial
        // selection to this listener, and that is what first fills the list.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.apt_time_listing_spinner, R.layout.custom_spinner_list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appointmentSpinner.setAdapter(arrayAdapter);
        appointmentSpinner.setOnItemSelectedListener(this);
        apt_title = (TextView) parentView.findViewById(R.id.apt_title);
        emptyView = (TextView) parentView.findViewById(R.id.empty);
        // The DAO obtained here is used by every loader and by the insert path after a fetch.
        dbhHelper = new RoomysDatabaseHelper(getActivity());
        appointmentsLongDao = dbhHelper.getAppointmentsDao();
        adapter = new AptFragmentAdapter(getActivity(), appointmentsList, getFragmentManager(), this);

        try {
            // If this query throws, appointmentsList keeps its earlier empty value, so the size
            // check below still starts a network fetch.
            appointmentsList = dbhHelper.getAppointmentsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The server is asked only when the local table holds no rows. A non-empty table is shown
        // as stored, with no refresh from the server here.
        if (appointmentsList.size() == 0) {
            Log.d(TAG, "list size is " + appointmentsList.size());
            fetchAppointments();
        }
        // The ListView shows emptyView by itself whenever the current adapter has no rows.
        lv.setEmptyView(emptyView);
        return parentView;
    }

    /** A pushed appointment is stored by GcmIntentService, which then sends this; the shown period reloads. */
    private final BroadcastReceiver updateListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads whatever period is currently selected. The view and id arguments are
            // placeholders, since onItemSelected reads only the position.
            onItemSelected(appointmentSpinner, null, appointmentSpinner.getSelectedItemPosition(), 0);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The action string must match the one the sender broadcasts. Registering here and
        // unregistering in onPause keeps the two calls paired; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getActivity().registerReceiver(updateListReceiver, new IntentFilter("update.appointment.list"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(updateListReceiver);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 shows today, 1 the current week, 2 the current month, and 3 every open row.
        // Any other position changes nothing.
        switch (position) {
            case 0:
                load_today_appointments();
                lv.refreshDrawableState();
                break;
            case 1:
                load_current_week_appointments();
                lv.refreshDrawableState();
                break;
            case 2:
                load_month_apt();
                lv.refreshDrawableState();
                break;
            case 3:
                // Unlike the date cases, this one ignores apt_date and stores its result in the
                // appointmentsList field rather than in a local list.
                QueryBuilder<Appointments, Long> queryBuilder = appointmentsLongDao.queryBuilder();
                try {
                    queryBuilder.where().eq("aptStatus_open", 1);
                    appointmentsList = queryBuilder.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                apt_title.setText("Appointments ( " + appointmentsList.size() + " )");
                adapter = new AptFragmentAdapter(getActivity(), appointmentsList, getFragmentManager(), this);
                lv.setAdapter(adapter);
                lv.refreshDrawableState();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends a body of the form {"data":{"username":…,"mobile_id":…},"App_Key":…}, with the session
     * token passed as a separate argument. The progress dialog is dismissed in both success and
     * failure.
     */
    private void fetchAppointments() {
        final ProgressDialog pDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Fetching appointments..");
        pDialog.show();
        String username = PropertyManagerApp.userName;
        String mobileId = PropertyManagerApp.mobile_id;
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("mobile_id", mobileId);
            body.put("data", data);
            body.put("App_Key", "YOUR_APP_KEY");
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            // Stays null only if getBytes throws. UTF-8 is a charset every Java platform must
            // support.
            TypedInput in = null;
            Log.d(TAG,"json data sending " + data.toString());
            try {
                in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            brokerNetworkApiService.fetchAppointments(PropertyManagerApp.token, in, new Callback<FetchAppointmentResponse>() {
                @Override
                public void success(FetchAppointmentResponse appointmentResponse, Response response) {
                    // getActivity() is null once the fragment is detached, so the callback returns
                    // before touching the dialog or any view.
                    if (getActivity() == null) return;
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // A null response or a null RSVP list stores nothing and leaves the shown list
                    // as it was.
                    if (appointmentResponse != null) {
                        List<FetchAppointmentRSVP> rsvp = appointmentResponse.getRSVP();
                        if (rsvp != null) {
                            setAppointmentValues(rsvp);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // Only NETWORK failures reach the user as a toast. HTTP and conversion errors
                    // are logged only.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK) && getActivity() != null) {
                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each non-null field of every response row into a new Appointments entity. Null fields
     * keep the entity's defaults. Each entity is inserted on its own, so a SQLException on one row
     * is logged and the loop moves on to the next row.
     */
    private void setAppointmentValues(List<FetchAppointmentRSVP> rsvpList) {
        for (int i = 0; i < rsvpList.size(); i++) {
            Appointments appointments = new Appointments();
            FetchAppointmentRSVP rsvp = rsvpList.get(i);
            if (rsvp.getCustomer_name() != null) {
                appointments.setCustomer_name(rsvp.getCustomer_name());
            }
            if (rsvp.getCustomer_phone() != null) {
                appointments.setCustomer_phone(rsvp.getCustomer_phone());
            }
            if (rsvp.getApt_date() != null) {
                appointments.setApt_date(rsvp.getApt_date());
            }
            if (rsvp.getBhk() != null) {
                appointments.setBhk(rsvp.getBhk());
            }
            if (rsvp.getApt_time() != null) {
                appointments.setApt_time(rsvp.getApt_time());
            }
            if (rsvp.getMessage() != null) {
                appointments.setMessage(rsvp.getMessage());
            }
            if (rsvp.getProperty_for() != null) {
                appointments.setProperty_for(rsvp.getProperty_for());
            }
            if (rsvp.getApointment_type() != null) {
                appointments.setAppointment_type(rsvp.getApointment_type());
            }
            if (rsvp.getBroker_id() != null) {
                appointments.setBroker_id(rsvp.getBroker_id());
            }
            if (rsvp.getCustomer_email() != null) {
                appointments.setCustomer_email(rsvp.getCustomer_email());
            }
            if (rsvp.getStatus() != null) {
                // Status is compared as a string: "1" marks the row open (1), while any other
                // non-null value such as "0" or "2" stores 0. A null status leaves aptStatus_open
                // at the entity's default.
                if (rsvp.getStatus().equals("1")) {
                    Log.d(TAG,"set aptmnt values, status " + rsvp.getStatus());
                    appointments.setAptStatus_open(1);
                } else {
                    appointments.setAptStatus_open(0);
                }
            }
            if (rsvp.getId() != null) {
                appointments.setAppointment_id(rsvp.getId());
            }
            if (rsvp.getCustomer_id() != null) {
                appointments.setCustomer_id(rsvp.getCustomer_id());
            }
            if (rsvp.getRent() != null) {
                appointments.setRent(rsvp.getRent());
            }
            appointmentsList.add(appointments);
            try {
                appointmentsLongDao.create(appointments);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Every fetched row is stored, but the list then keeps open rows only. Rows whose status
        // is not "1" stay in the table without being shown; the list and title show the open rows
        // of the period the spinner has selected.
        QueryBuilder<Appointments, Long> queryBuilder = appointmentsLongDao.queryBuilder();
        try {
            queryBuilder.where().eq("aptStatus_open", 1);
            appointmentsList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onItemSelected(appointmentSpinner, null, appointmentSpinner.getSelectedItemPosition(), 0);
    }

    @Override
    public void OnAppointmentStatusChanged(int currentCount) {
        apt_title.setText("Appointments ( " + currentCount + " )");
    }

    /**
     * Runs one exact-match query per day, Monday through Sunday, and concatenates the results in
     * day order. The title therefore counts the week's open rows.
     */
    public void load_current_week_appointments() {
        String[] currentWeekDays;
        currentWeekDays = getDaysofWeek();
        ArrayList<Appointments> weekApptList = new ArrayList<Appointments>();
        ArrayList<Appointments> dummyDayApt = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        QueryBuilder<Appointments, Long> longQueryBuilder;
        for (int i = 0; i < currentWeekDays.length; i++) {
            try {
                simpleDateFormat.parse(currentWeekDays[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("each day of week is " + currentWeekDays[i]);
            longQueryBuilder = appointmentsLongDao.queryBuilder();
            try {
                // apt_date is matched as a string, so stored dates must have the same dd/MM/yyyy
                // form with the day and month padded to two digits.
                longQueryBuilder.where().eq("apt_date", currentWeekDays[i]).and().eq("aptStatus_open", 1);
                dummyDayApt = (ArrayList<Appointments>) longQueryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            weekApptList.addAll(dummyDayApt);
        }
        System.out.println("Verifying addAll, list size is " + weekApptList.size());
        apt_title.setText("Appointments ( " + weekApptList.size() + " )");
        adapter = new AptFragmentAdapter(getActivity(), weekApptList, getFragmentManager(), this);
        lv.setAdapter(adapter);
    }

    /**
     * Formats the current date as dd/MM/yyyy and matches it exactly against apt_date, combined
     * with the open-status filter.
     */
    private void load_today_appointments() {
        final Calendar currentDay = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String today_date = sdf.format(currentDay.getTime());
        System.out.println("today's date is " + today_date);
        ArrayList<Appointments> arrayList = new ArrayList<>();
        QueryBuilder<Appointments, Long> todayBuilder = appointmentsLongDao.queryBuilder();
        // All matched rows share today's date string, so this ordering has no visible effect on
        // the result.
        todayBuilder.orderBy("apt_date", false);
        try {
            todayBuilder.where().eq("apt_date", today_date).and().eq("aptStatus_open", 1);
            arrayList = (ArrayList<Appointments>) todayBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("Today list size is " + arrayList.size());
        apt_title.setText("Appointments ( " + arrayList.size() + " )");
        adapter = new AptFragmentAdapter(getActivity(), arrayList, getFragmentManager(), this);
        lv.setAdapter(adapter);
    }

    private void load_month_apt() {
        final Calendar currentMonth = Calendar.getInstance();
        StringBuilder month_identifier = new StringBuilder();
        // Calendar.MONTH counts from 0, so one is added. For example, a MONTH of 2 becomes 3,
        // which is padded to "03" and gives "03/" followed by the four-digit year.
        int actual_month = currentMonth.get(Calendar.MONTH) + 1;
        // two-digit month, matching the MM part of dd/MM/yyyy dates
        month_identifier.append(actual_month < 10 ? "0" + actual_month : String.valueOf(actual_month)).append("/" + currentMonth.get(Calendar.YEAR));
        System.out.println("current month is " + month_identifier);
        ArrayList<Appointments> monthArrayList = new ArrayList<>();
        QueryBuilder<Appointments, Long> monthBuilder = appointmentsLongDao.queryBuilder();
        // The sort is by string, descending. Within one month of dd/MM/yyyy values this puts the
        // latest day first, e.g. "28/…" before "03/…".
        monthBuilder.orderBy("apt_date", false);
        try {
            // The pattern holds the slash and the year, so it can only match the MM/yyyy tail of a
            // dd/MM/yyyy value and not the day part.
            monthBuilder.where().like("apt_date", "%" + month_identifier + "%").and().eq("aptStatus_open", 1);
            monthArrayList = (ArrayList<Appointments>) monthBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("month arraylist size is " + monthArrayList.size());
        apt_title.setText("Appointments ( " + monthArrayList.size() + " )");
        adapter = new AptFragmentAdapter(getActivity(), monthArrayList, getFragmentManager(), this);
        lv.setAdapter(adapter);
    }

    /**
     * Returns the seven dd/MM/yyyy dates from Monday to Sunday of the week containing today.
     */
    public String[] getDaysofWeek() {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String[] days = new String[7];
        // step back to the Monday of the current week
        int delta = -now.get(Calendar.DAY_OF_WEEK) + 2;
        // Only Sunday (1) yields a positive delta, 1, which becomes -6. Sunday is therefore
        // treated as the last day of the week that began six days earlier.
        if (delta > 0) {
            delta -= 7;
        }
        // Calendar.add rolls across month and year boundaries, so a Monday in the previous month
        // is reached correctly.
        now.add(Calendar.DAY_OF_MONTH, delta);
        for (int i = 0; i < 7; i++) {
            // Formats first and then advances by one day, so days[0] is the Monday and days[6] the
            // Sunday.
            days[i] = simpleDateFormat.format(now.getTime());
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        System.out.println(Arrays.toString(days));
        return days;
    }
}
