/*
 * Receives push messages handed to this background service, stores their payloads in the local
 * database through ORMLite DAOs, and posts a system notification for each. onHandleIntent bumps an
 * app-wide pending count, checks the message type, then routes on the "action" extra to one of
 * four handlers, each parsing the JSON "data" extra. convert_to_msg saves an appointment and
 * customer and returns text for sendNotification, while the other three handlers save a record and
 * post their own notification. All four post under the same notification id and show the shared
 * count. The DAOs are opened once in onCreate and reused by every intent the service handles.
 */
package in.pm.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Appointments;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.Customer;
import in.pm.android.model.GeneralNotify;
import in.pm.android.model.Notify;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * Public key for callers that open the appointment tab; nothing in this class reads it.
     */
    public static final String OPEN_APPOINTMENT_TAB = "open.appointment.tab";

    /**
     * Every notification here is posted under this single id, so each new one replaces the one
     * already shown instead of stacking, and setNumber carries the running total.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Rebuilt by each notifying method just before it posts, so it only holds the most recent
     * notification's settings.
     */
    private NotificationCompat.Builder builder;

    /**
     * The helper and DAOs are set up in onCreate, which runs before any onHandleIntent call, so
     * the handler methods can use them without null checks.
     */
    private RoomysDatabaseHelper dbHelper;
    private Dao<Appointments,Long> appointmentsLongDao;
    private Dao <Customer,Long> customerLongDao;
    private Dao <BrokerRequest, Long> brokerRequestLongDao;
    private Dao <Notify, Long> notifyLongDao;
    private Dao <GeneralNotify, Long> generalNotifyLongDao;
    private Context mContext;

    /**
     * Hold the last message's action and data extras; they are overwritten on each valid message
     * and only read within the same call.
     */
    private String action;
    private String data;
    //to keep track of no of pending notifications
    private int pendingNotificationCount;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Later preference, system service and intent calls go through this application context.
        mContext = getApplicationContext();
        dbHelper = new RoomysDatabaseHelper(getApplicationContext());
        // Opened once per service instance; intents queued while the service is alive all reuse
        // these DAOs.
        appointmentsLongDao = dbHelper.getAppointmentsDao();
        customerLongDao = dbHelper.getCustomerDao();

        brokerRequestLongDao = dbHelper.getBrokerRequestLongDao();
        notifyLongDao = dbHelper.getNotifyLongDao();
        generalNotifyLongDao = dbHelper.getGeneralNotifyLongDao();
    }

    /**
     * Looked up again inside each notifying method before use.
     */
    private NotificationManager mNotificationManager;

    /**
     * Runs on the service's worker thread, one intent at a time, so the read, increment and write
     * of the shared counter below does not interleave with another onHandleIntent call.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The count goes up for every intent, including send errors, deleted messages and payloads
        // that post nothing, e.g. a stored count of 2 becomes 3 before the type is even checked.
        pendingNotificationCount = PropertyManagerApp.getPendingNotificationsCount();
        pendingNotificationCount++;
        PropertyManagerApp.setPendingNotificationsCount(pendingNotificationCount);
        Log.d(TAG, "notification count = " + pendingNotificationCount);

        Bundle extras = intent.getExtras();

        //check put extra action and put extra data
        GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
        //The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver
        String messageType = googleCloudMessaging.getMessageType(intent);

        // Extras with no keys skip straight to releasing the wakeful intent.
        if (!extras.isEmpty()){
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.d(TAG, "Send error: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d(TAG, "Deleted messages on server: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                // Both extras must be present; otherwise the whole bundle is only logged.
                if (extras.getString("action") != null && extras.getString("data") != null){
                    action = extras.getString("action");
                    Log.d(TAG, "action type = " + action);
                    data = extras.getString("data");
                    Log.d(TAG, "data received is = " + data);
                    // Empty strings are skipped as well, because JSONObject cannot parse an empty
                    // data string.
                    if (!action.isEmpty() && !data.isEmpty()){
                        // Checked as separate ifs, but an action can equal only one of the four
                        // names, so at most one handler runs; unknown actions are ignored.
                        if (action.equals("Notification")){
                            // A null result means the payload was not for the logged-in broker or
                            // failed to parse, and no notification is posted then.
                            String msg = convert_to_msg(data);
                            if (msg != null) {
                                if (!msg.isEmpty()) {
                                    sendNotification(getApplicationContext(), msg);
                                }
                            }
                        }

                        if (action.equals("connectRequest")) {
                            notifyBroker(data);
                        }

                        if (action.equals("connectStatus")){
                            requestNotify(data);
                        }

                        if (action.equals("general")){
                            generalNotify(data);
                        }
                    }

                }
                else {
                    Log.d(TAG, "GCM data received : " + extras.toString());
                }
            }
        }
        // Reached on every path that returns normally, whichever message type or action arrived,
        // so the receiver's wakeful handling is completed even for ignored messages.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Call this to send text notifications
    public void sendNotification(Context context, String msg) {
        //start: set pref notifications seen as false
        mContext.getSharedPreferences("notificationPreference", Context.MODE_PRIVATE).edit().putBoolean("notificationsSeen", false).apply();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainHolderActivity.class);

        // Tells MainHolderActivity which page to show when the user taps the notification.
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.APPOINTMENT_LIST_FRAGMENT);
        //setFlags using declared flags to avoid activity instance creation repetition
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // All four handlers use request code 0 for the same activity, so FLAG_UPDATE_CURRENT swaps
        // in the newest intent's extras on the existing PendingIntent rather than creating a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Customer Appointment Alert")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTicker("Property Manager")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND);

        // Tapping the notification both opens the activity and removes the notification.
        builder.setAutoCancel(true);
        builder.setNumber(pendingNotificationCount);
        builder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Parses an appointment payload, stores it and a matching customer, broadcasts list refreshes,
     * and returns the notification text; returns null when the broker does not match or parsing
     * fails.
     */
    public String convert_to_msg(String gcm_data){
        Appointments mAppointments = new Appointments();
        try {
            JSONObject jsonObject = new JSONObject(gcm_data);
            // The user id saved at login decides whether this device should keep the appointment.
            String current_logged_in_broker = mContext.getSharedPreferences("broker_preference",
                    Context.MODE_PRIVATE).getString("user_id", "");
            Log.d(TAG, "current logged in uname = " + current_logged_in_broker);
            //only handle appointments meant for the logged in broker
            if (jsonObject.getString("broker_id") != null && current_logged_in_broker != null){
                // Example: a stored user_id "b7" with broker_id "b7" goes on to save the
                // appointment, while broker_id "b8" falls through to return null and nothing is
                // shown.
                if (current_logged_in_broker.equals(jsonObject.getString("broker_id"))){
                    // Every key read here is required; if any one is missing the JSONException
                    // skips the saves and broadcasts, and the method returns null.
                    mAppointments.setBroker_id(jsonObject.getString("broker_id"));
                    mAppointments.setProperty_id(jsonObject.getString("property_id"));
                    mAppointments.setCustomer_name(jsonObject.getString("customer_name"));
                    mAppointments.setCustomer_phone(jsonObject.getString("customer_phone"));
                    mAppointments.setApt_time(jsonObject.getString("apt_time"));
                    mAppointments.setApt_date(jsonObject.getString("apt_date"));
                    mAppointments.setRent(jsonObject.getString("rent"));
                    mAppointments.setBhk(jsonObject.getString("bhk"));
                    mAppointments.setProperty_for(jsonObject.getString("property_for"));
                    mAppointments.setCustomer_id(jsonObject.getString("customer_id"));
                    mAppointments.setAppointment_type(jsonObject.getString("appointment_type"));
                    mAppointments.setBroker_phone(jsonObject.getString("broker_phone"));

                    mAppointments.setMessage(jsonObject.getString("message"));
                    mAppointments.setApp_Key("YOUR_APP_KEY");

                    // Email is the only optional field; a missing key or JSON null leaves it unset
                    // instead of aborting.
                    if (!jsonObject.isNull("email")){
                        mAppointments.setCustomer_email(jsonObject.getString("email"));
                    }
                    // New appointments are stored with the open status flag set to 1.
                    mAppointments.setAptStatus_open(1);
                    // The payload key is read under this exact spelling.
                    mAppointments.setAppointment_id(jsonObject.getString("apointment_id"));


                    // Built before the database writes, so the text is still returned if the saves
                    // fail.
                    String formatted_msg = "You have a new appointment with " + mAppointments.getCustomer_name();

                    //saving appointment in local db
                    try {
                        // A failed insert is only printed; the customer save and the broadcasts
                        // still run.
                        appointmentsLongDao.create(mAppointments);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    //saving customer details
                    Customer customer = new Customer();
                    customer.setName(mAppointments.getCustomer_name());
                    customer.setContactNo(mAppointments.getCustomer_phone());
                    customer.setProperty_for(mAppointments.getProperty_for());
                    customer.setRent(mAppointments.getRent());
                    customer.setHouseSize(mAppointments.getBhk());
                    //user id is customer id
                    customer.setUser_id(mAppointments.getCustomer_id());
                    customer.setCustomerId(mAppointments.getCustomer_id());
                    customer.setActive(true);
                    try {
                        customerLongDao.create(customer);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Whole tables are read only to test for rows; a list refresh broadcast
                        // goes out only when the table has at least one row.
                        List <Appointments> mAppointmentsList = appointmentsLongDao.queryForAll();
                        List <Customer> mCustomers = customerLongDao.queryForAll();
                        if (mAppointmentsList.size() != 0){
                            Log.d("notification","nt zero");
                            Intent i = new Intent();
                            // Sent as an implicit broadcast by action name, so whichever
                            // registered receiver listens for it can reload the appointments.
                            i.setAction("update.appointment.list");
                            sendBroadcast(i);
                        }

                        //for updating customer profile
                        if (mCustomers.size() != 0){
                            Intent customerBroadcast = new Intent();
                            customerBroadcast.setAction("update_customer_list");
                            sendBroadcast(customerBroadcast);
                        }
                    }
                    catch (SQLException e){
                        e.printStackTrace();
                    }
                    return formatted_msg;
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores an incoming request to join the agent network and notifies with the requester's name,
     * opening the request tab of the notification page.
     */
    public void notifyBroker(String gcmData){
        // Created before parsing, so if a key is missing the fields set so far remain and the
        // notification below still posts using them.
        BrokerRequest brokerRequest = new BrokerRequest();
        try {
            JSONObject json = new JSONObject(gcmData);
            brokerRequest.setUsername(json.getString("username"));
            brokerRequest.setName(json.getString("name"));
            brokerRequest.setArea(json.getString("area"));
            brokerRequest.setPhone(json.getString("phone"));
            brokerRequest.setProfilePic(json.getString("ppic"));
            brokerRequest.setRating(json.getString("rating"));
            //not read yet
            brokerRequest.setIsSeen(false);
            try {
                brokerRequestLongDao.create(brokerRequest);
                try {
                    // Reads the table back after the insert only to log each stored request.
                    List<BrokerRequest> list = brokerRequestLongDao.queryForAll();
                    for (int i=0;i<list.size();i++){
                        Log.d("broker db verify", "name " + list.get(i).getName() + ", username " +
                                list.get(i).getUsername()
                                +" phone "+ list.get(i).getPhone() + ", ppic " +
                                list.get(i).getProfilePic() + ", rating " +
                                list.get(i).getRating());
                    }
                }
                catch (SQLException e){
                    e.printStackTrace();
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        String message = "Agent " + brokerRequest.getName() + " wants to join your network.";
        //start: set pref notifications seen as false
        mContext.getSharedPreferences("notificationPreference", Context.MODE_PRIVATE).edit().putBoolean("notificationsSeen", false).apply();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, MainHolderActivity.class);
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.NOTIFICATION_FRAGMENT);
        // Extra read by the activity together with DISPLAY_PAGE to choose the tab inside the
        // notification page.
        intent.putExtra("openTab", "requestTab");
        // Stores the requesting username in the app-wide static field before the notification is
        // posted.
        PropertyManagerApp.otherProfileId = brokerRequest.getUsername();
        //setFlags using declared flags to avoid activity instance creation repetition
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Agent network join alert !!!")
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setTicker("Property Manager")
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setDefaults(Notification.DEFAULT_SOUND);
        builder.setNumber(pendingNotificationCount);
        builder.setAutoCancel(true);

        builder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        // Broadcast by action name after posting, so listeners can refresh their unread count.
        Intent countBroadcast = new Intent("updateCount");
        sendBroadcast(countBroadcast);
    }


    /**
     * Stores a network-join confirmation as a type 0 row in the shared general notification table
     * and posts an alert that opens the notification page.
     */
    private void requestNotify(String gcmData){
        GeneralNotify generalNotify = new GeneralNotify();
        try {
            JSONObject json = new JSONObject(gcmData);
            // Type 0 marks join entries with username, name and picture, while generalNotify saves
            // type 1 entries with message and picture in the same table.
            generalNotify.setType(0);
            generalNotify.setUsername(json.getString("username"));
            generalNotify.setName(json.getString("name"));
            generalNotify.setProfilePic(json.getString("ppic"));
            generalNotify.setIsSeen(false);
            Log.d(TAG, "name = " + generalNotify.getName() + ", username = " + generalNotify.getUsername() +
                ", pic = " + generalNotify.getProfilePic());

            try {
                // Insert and read-back share one try, so a failed insert also skips the logging
                // loop.
                generalNotifyLongDao.create(generalNotify);
                List <GeneralNotify> list = generalNotifyLongDao.queryForAll();
                for (int i=0;i<list.size();i++){
                    Log.d("general notify verify", "name " + list.get(i).getName() +
                    ", username "+list.get(i).getUsername()+", ppic "+  list.get(i).getProfilePic());
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // Uses whatever name was parsed; the notification is built and posted even when parsing
        // threw.
        String message_to_show = "Agent " + generalNotify.getName() + " has joined your network.";
        //start: set pref notifications seen as false
        mContext.getSharedPreferences("notificationPreference", Context.MODE_PRIVATE).edit().putBoolean("notificationsSeen", false).apply();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, MainHolderActivity.class);

        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.NOTIFICATION_FRAGMENT);
        //setFlags using declared flags to avoid activity instance creation repetition
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Agent network Alert !!!")
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setTicker("Property Manager")
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message_to_show))
            .setContentText(message_to_show)
            .setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setNumber(pendingNotificationCount);
        builder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        Intent i = new Intent("updateCount");
        sendBroadcast(i);
    }

    /**
     * Stores a broadcast update as a type 1 general notification and posts its message text as the
     * notification body.
     */
    private void generalNotify(String data){
        GeneralNotify generalNotify = new GeneralNotify();
        try {
            JSONObject json = new JSONObject(data);
            generalNotify.setType(1);
            // message and pic are both required; if either is missing the insert is skipped and
            // only fields set before that key remain.
            generalNotify.setMessage(json.getString("message"));
            generalNotify.setPic(json.getString("pic"));
            generalNotify.setIsSeen(false);
            Log.d(TAG, "msg = " + generalNotify.getMessage() + ", pic = " + generalNotify.getPic());

            try {
                generalNotifyLongDao.create(generalNotify);
                List <GeneralNotify> list = generalNotifyLongDao.queryForAll();
                for (int i=0;i<list.size();i++){
                    Log.d("general notify", "msg " + list.get(i).getMessage() +
                            ", pic "+  list.get(i).getPic());
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // The body is the payload's own message rather than built text, so it is unset when
        // parsing failed before the message key.
        String message_to_show = generalNotify.getMessage();
        //start: set pref notifications seen as false
        mContext.getSharedPreferences("notificationPreference", Context.MODE_PRIVATE).edit().putBoolean("notificationsSeen", false).apply();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, MainHolderActivity.class);

        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.NOTIFICATION_FRAGMENT);
        //setFlags using declared flags to avoid activity instance creation repetition
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Property Manager Updates !!")
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setTicker("Property Manager")
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message_to_show))
            .setContentText(message_to_show)
            .setDefaults(Notification.DEFAULT_SOUND);
        // Shares the notification id, counter and PendingIntent request code with the other
        // handlers, so it replaces any alert already showing.
        builder.setNumber(pendingNotificationCount);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        // Same count refresh broadcast the other two network handlers send after posting.
        Intent i = new Intent("updateCount");
        sendBroadcast(i);
    }

}
