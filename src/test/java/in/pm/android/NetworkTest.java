/*
 * Robolectric tests that drive the broker-network screens end to end against the back end reached
 * through the inherited helpers. A test signs up fresh brokers, logs in as one, and sets up links
 * or shared items through direct posts. It then builds activities, clicks their views, waits with
 * waitFor for the asynchronous replies, and asserts on views, toasts, started intents, the local
 * database and notifications. push stands in for the push host by broadcasting a receive intent
 * and running the service it starts, and notified reads the notification that results. The tests
 * share static app state, chiefly PropertyManagerApp.otherProfileId, which the profile page reads
 * and the helper profile sets before opening it.
 */
package in.pm.android;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.pm.android.app.LandingActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.NotificationTabsFragment;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.brokerNetwork.BrokerNetworkFragment;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.gcm.GcmIntentService;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brokers come from signUp, and the usernames it returns are used as they are, so names on screen
 * are checked as "Broker " followed by that username.
 */
public class NetworkTest extends AppTest {

    @Test
    public void myNetworkListsConnectionsAndOpensTheirProfiles() {
        String me = signUp("net"), other = signUp("net");
        logIn(me);
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        View network = myNetwork(landing.get());
        // The connections list loads asynchronously, so the toast is the first sign that an empty
        // reply came back.
        waitFor(() -> "No connections found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(network.findViewById(R.id.emptyLayout).isShown());
        network.findViewById(R.id.addBrokerBtn).performClick();
        assertEquals(MainHolderActivity.SEARCH_BROKER_FRAGMENT, page(shadowOf(landing.get()).getNextStartedActivity()));
        // The activity is torn down before connecting, so the reopened one below fetches the list
        // again and sees the new connection.
        landing.pause().stop().destroy();

        connect(me, other);
        ActivityController<LandingActivity> reopened = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity again = reopened.get();
        ListView list = (ListView) myNetwork(again).findViewById(R.id.broker_nw_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Building the row through the adapter with no convertView makes the check independent of
        // whether the ListView has laid out its children yet.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Broker " + other, ((TextView) row.findViewById(R.id.brokerName)).getText().toString());
        // The click goes through the list's item listener with position 0, which is what fills
        // PropertyManagerApp.otherProfileId for the profile page.
        list.performItemClick(row, 0, 0);
        assertEquals(MainHolderActivity.PROFILE_FRAGMENT, page(shadowOf(again).getNextStartedActivity()));
        assertEquals(other, PropertyManagerApp.otherProfileId);
        reopened.pause().stop().destroy();
    }

    @Test
    public void searchListsMatchingBrokersAndSaysWhenNoneMatch() {
        String me = signUp("find"), other = signUp("find");
        logIn(me);
        MainHolderActivity search = page(MainHolderActivity.SEARCH_BROKER_FRAGMENT);
        EditText keyword = (EditText) search.findViewById(R.id.broker_search_et);
        ListView list = (ListView) search.findViewById(R.id.search_results_list);
        View noResults = search.findViewById(R.id.noResults_tv);

        // A keyword that matches no broker has to show the no-results view and no rows.
        keyword.setText("nobody-like-this");
        search.findViewById(R.id.brokerSearchTv).performClick();
        waitFor(noResults::isShown);

        // The other broker's exact username is the keyword, so exactly one row is expected. The
        // earlier no-results view must then be hidden again.
        keyword.setText(other);
        search.findViewById(R.id.brokerSearchTv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(!noResults.isShown());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Broker " + other, ((TextView) row.findViewById(R.id.brokerName)).getText().toString());
        // a row recycled from a broker with a picture shows the placeholder for one without ("null")
        ImageView picture = (ImageView) row.findViewById(R.id.profile_image);
        // Setting the placeholder first makes the row look like it was left over from a broker who
        // had a picture.
        picture.setImageResource(R.drawable.placeholder);
        // Passing the row back as convertView makes the adapter rebind it in place. The picture
        // must then switch to the profile drawable, not keep the stale one.
        list.getAdapter().getView(0, row, list);
        assertTrue(shows(picture, R.drawable.profile));
        list.performItemClick(row, 0, 0);
        assertEquals(MainHolderActivity.PROFILE_FRAGMENT, page(shadowOf(search).getNextStartedActivity()));
        assertEquals(other, PropertyManagerApp.otherProfileId);
    }

    @Test
    public void profileConnectsAndConnectedShowsStatsSharesCallAndChat() {
        String me = signUp("prof"), other = signUp("prof");
        logIn(me);
        MainHolderActivity profile = profile(other);
        Button connect = (Button) profile.findViewById(R.id.broker_connect);
        assertEquals("Broker " + other, text(profile, R.id.broker_name));
        // A broker who has just signed up has no rating yet, so the rating text reads "Not
        // available".
        assertEquals("Not available", text(profile, R.id.brokerRatingTv));
        assertTrue(text(profile, R.id.broker_phone).startsWith("98450"));
        // The tab host with stats and shared items stays hidden until the two brokers are
        // connected.
        assertTrue(!profile.findViewById(android.R.id.tabhost).isShown());
        assertEquals("Connect", connect.getText().toString());
        connect.performClick();
        // The button changes to "Request sent" and is disabled only after the request reply
        // arrives, so the test waits for the label.
        waitFor(() -> "Request sent".equals(connect.getText().toString()));
        assertTrue(!connect.isEnabled());

        // reopened while the request waits: resend instead of connect
        MainHolderActivity waiting = profile(other);
        View resend = waiting.findViewById(R.id.resendRequestBtn);
        waitFor(resend::isShown);
        resend.performClick();
        waitFor(() -> !resend.isEnabled());

        // the other broker sees the request on my profile and accepts it
        logIn(other);
        MainHolderActivity theirs = profile(me);
        Button accept = (Button) theirs.findViewById(R.id.broker_connect);
        waitFor(() -> "Accept".equals(accept.getText().toString()));
        accept.performClick();
        // Accepting finishes the profile activity, so isFinishing is what confirms the accept
        // reply was handled.
        waitFor(theirs::isFinishing);

        // the other broker's property (2 BHK) and customer, shared with me
        String token = token(other);
        String property = post("/prop/property/add_new", token, "{\"data\":{\"BHK\":\"2 BHK\",\"HouseType\":"
                + "\"Apartment\",\"Rent\":\"20000\",\"Deposit\":\"100000\",\"Area\":\"Indiranagar\"}}").get("propertyId").getAsString();
        post("/prop/broker/shareprop", token, "{\"data\":{\"property_id\":\"" + property + "\",\"user2\":\"" + me + "\"}}");
        // This 4 BHK villa is added but not shared. It counts in the stats below but not in the
        // shared list, so the totals read 2 (one 2 BHK, one 4 BHK, zero 1 BHK) while the shared
        // list holds one row.
        post("/prop/property/add_new", token, "{\"data\":{\"BHK\":\"4 BHK\",\"HouseType\":\"Villa\",\"Rent\":\"90000\"}}");
        String customer = post("/prop/broker/addCustomer", token, "{\"type\":\"posting\",\"data\":{\"Customer_Name\":"
                + "\"Ravi\",\"Customer_Number\":\"9845099999\",\"Rent\":\"15000\",\"BHK\":\"2\"}}").get("customerId").getAsString();
        post("/prop/broker/sharecustomer", token, "{\"data\":{\"customer_id\":\"" + customer + "\",\"user2\":\"" + me + "\"}}");

        logIn(me);
        MainHolderActivity connected = profile(other);
        Button disconnect = (Button) connected.findViewById(R.id.broker_connect);
        // "Disconnect" on the button is the page's sign that the two brokers are now connected.
        waitFor(() -> "Disconnect".equals(disconnect.getText().toString()));
        FragmentTabHost tabs = (FragmentTabHost) connected.findViewById(android.R.id.tabhost);
        assertTrue(tabs.isShown());
        waitFor(() -> "2".equals(text(connected, R.id.totalPropertyTv)));
        assertEquals("1", text(connected, R.id.twoBhkTv));
        assertEquals("1", text(connected, R.id.fourBhkTv));
        assertEquals("0", text(connected, R.id.oneBhkTv));

        // Tab 1 holds the shared properties. Its fragment and list only exist once the tab is
        // shown, so the wait first checks that the list view exists.
        tabs.setCurrentTab(1);
        waitFor(() -> connected.findViewById(R.id.sharedPropLv) != null
                && ((ListView) connected.findViewById(R.id.sharedPropLv)).getAdapter().getCount() == 1);
        ((ListView) connected.findViewById(R.id.sharedPropLv)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(connected).peekNextStartedActivity() != null);
        Intent details = shadowOf(connected).getNextStartedActivity();
        assertEquals(MainHolderActivity.PROPERTY_DETAILS_FRAGMENT, page(details));
        // The details page is opened with noEditOption set, and the rent is shown with a leading
        // ": ".
        assertTrue(details.getBooleanExtra("noEditOption", false));
        MainHolderActivity detailsScreen = Robolectric.buildActivity(MainHolderActivity.class, details).setup().get();
        assertEquals(": 20000", text(detailsScreen, R.id.rent));

        // Tab 2 holds the shared customers. Only the customer that was shared (Ravi) should
        // appear.
        tabs.setCurrentTab(2);
        waitFor(() -> connected.findViewById(R.id.sharedCustomersLv) != null
                && ((ListView) connected.findViewById(R.id.sharedCustomersLv)).getAdapter().getCount() == 1);
        ListView customers = (ListView) connected.findViewById(R.id.sharedCustomersLv);
        assertEquals("Ravi", text(customers.getAdapter().getView(0, null, customers), R.id.customerNameTv));

        // The call intent must dial the same number the profile displays, built as "tel:" plus
        // that text.
        connected.findViewById(R.id.callBtn).performClick();
        Intent call = shadowOf(connected).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(connected, R.id.broker_phone), call.getDataString());
        connected.findViewById(R.id.chatWithbroker).performClick();
        Intent chat = shadowOf(connected).getNextStartedActivity();
        assertEquals(StartConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getStringExtra("friendId"));

        // Disconnecting turns the button back to "Connect" and shows the success toast.
        disconnect.performClick();
        waitFor(() -> "Connect".equals(disconnect.getText().toString()));
        assertEquals("Successfully Disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bellOpensNoticesAndRequestsThatCanBeRemovedAcceptedAndRejected() throws Exception {
        // Three brokers send me requests on the back end. The pushes below then tell the app about
        // them, because the local request list is filled from pushes.
        String me = signUp("bell"), asker = signUp("ask"), refused = signUp("ask"), waiting = signUp("ask");
        for (String from : new String[]{asker, refused, waiting}) {
            post("/prop/broker/send_req", token(from), "{\"data\":{\"profile_id\":\"" + me + "\"}}");
        }
        logIn(me);
        push("connectRequest", broker(asker));
        push("connectRequest", broker(refused));
        push("connectRequest", broker(waiting));
        push("connectStatus", broker(asker));
        push("general", "{\"message\":\"Office closed on Monday\",\"pic\":\"\"}");
        // The landing activity is built after all five pushes, so its badge counts them: 3
        // requests, 1 connect status and 1 general notice, giving "5".
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        View bar = landing.getSupportActionBar().getCustomView();
        assertEquals("5", text(bar, R.id.notificationCountTv));

        bar.findViewById(R.id.ab_notification).performClick();
        // The notices list shows only the 2 notice-type pushes, with the general one (pushed last)
        // in row 0 and the join notice in row 1.
        waitFor(() -> landing.findViewById(R.id.notifyLv) != null && ((ListView) landing.findViewById(R.id.notifyLv)).getChildCount() == 2);
        ListView notices = (ListView) landing.findViewById(R.id.notifyLv);
        assertEquals("Office closed on Monday", text(notices.getChildAt(0), R.id.msgTv));
        assertEquals("Agent Broker " + asker + " has joined your network", text(notices.getChildAt(1), R.id.msgTv));
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        // Opening the notices list leaves no notice stored as unseen.
        assertEquals(0, db.getGeneralNotifyLongDao().queryForEq("isSeen", false).size());
        // Removing row 0 deletes it from the database too: 2 stored notices become 1.
        notices.getChildAt(0).findViewById(R.id.removeTv).performClick();
        waitFor(() -> notices.getAdapter().getCount() == 1);
        assertEquals(1, db.getGeneralNotifyLongDao().queryForAll().size());

        // The tab host is the root view of the single NotificationTabsFragment instance. Tab 1 is
        // the requests list.
        FragmentTabHost tabs = (FragmentTabHost) NotificationTabsFragment.getInstance().getView();
        tabs.setCurrentTab(1);
        waitFor(() -> landing.findViewById(R.id.notificationListview) != null
                && ((ListView) landing.findViewById(R.id.notificationListview)).getChildCount() == 2);
        ListView requests = (ListView) landing.findViewById(R.id.notificationListview);
        assertEquals("Broker " + asker, text(requests.getChildAt(0), R.id.brokerNameTv));
        // Row 0 is the first requester, asker. Accepting opens that broker's profile and makes
        // asker the first entry in my back-end connections.
        requests.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        assertEquals(MainHolderActivity.PROFILE_FRAGMENT, page(shadowOf(landing).getNextStartedActivity()));
        assertEquals(asker, PropertyManagerApp.otherProfileId);
        // PropertyManagerApp.token is the token of the app's current session, so the query runs as
        // me.
        assertEquals(asker, post("/prop/broker/connections", PropertyManagerApp.token, "{}")
                .getAsJsonObject("RSVP").getAsJsonArray("data").get(0).getAsJsonObject().get("username").getAsString());

        // the requests not yet answered keep their buttons
        waitFor(() -> requests.getAdapter().getCount() == 2);
        assertTrue(requests.getChildAt(0).findViewById(R.id.btnLayout).isShown() && requests.getChildAt(1).findViewById(R.id.btnLayout).isShown());
        // Row 0 is now refused, so rejecting it must name that broker in the toast. It leaves one
        // stored request (waiting), and refused's profile offers "Connect" again.
        requests.getChildAt(0).findViewById(R.id.rejectBtn).performClick();
        waitFor(() -> ("Connect Request by " + refused + " successfully rejected").equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> requests.getAdapter().getCount() == 1);
        assertTrue(requests.getChildAt(0).findViewById(R.id.btnLayout).isShown());
        assertEquals(1, db.getBrokerRequestLongDao().queryForAll().size());
        assertEquals("Connect", text(profile(refused), R.id.broker_connect));
    }

    @Test
    public void pushMessagesAreStoredNotifiedAndRefreshTheBadgeAndEmptyOnesAreIgnored() throws Exception {
        String me = signUp("push"), asker = signUp("ask");
        logIn(me);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);

        // The home fragment is attached asynchronously, so the test waits for it before switching
        // to the customers tab.
        waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        Fragment home = landing.getSupportFragmentManager().findFragmentById(R.id.container);
        ((FragmentTabHost) home.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("customers");
        // The empty-inventory toast shows that the customers tab has finished its first load
        // before the list is read.
        waitFor(() -> "No customers in inventory".equals(ShadowToast.getTextOfLatestToast()));
        ListView customers = (ListView) home.getChildFragmentManager().findFragmentByTag("customers").getView()
                .findViewById(R.id.post_listview);

        MainHolderActivity appointments = page(MainHolderActivity.APPOINTMENT_LIST_FRAGMENT);
        // The latest dialog is the fetch progress dialog. Once it closes, the empty appointment
        // list has come back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // fetched: none yet
        ((Spinner) appointments.findViewById(R.id.apt_time_spinner)).setSelection(3); // all open appointments
        // Idling the main looper lets the spinner's selection listener run before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Appointments ( 0 )", text(appointments, R.id.apt_title));

        // An appointment pushed for me is stored, updates the open appointments title from 0 to 1,
        // adds Ravi to the customers list and posts a notification. The notification's tap opens
        // the appointment list.
        push("Notification", appointment(me));
        assertEquals("Ravi", db.getAppointmentsDao().queryForAll().get(0).getCustomer_name());
        assertEquals("Appointments ( 1 )", text(appointments, R.id.apt_title));
        assertEquals("Ravi", ((Customer) customers.getAdapter().getItem(0)).getName());
        Intent tap = notified("Customer Appointment Alert", "You have a new appointment with Ravi");
        assertEquals(MainHolderActivity.APPOINTMENT_LIST_FRAGMENT, page(tap));

        // A connect request push is stored and raises the badge to "1". Its notification opens the
        // notifications page.
        push("connectRequest", broker(asker));
        assertEquals(asker, db.getBrokerRequestLongDao().queryForAll().get(0).getUsername());
        tap = notified("Agent network join alert !!!", "Agent Broker " + asker + " wants to join your network.");
        assertEquals(MainHolderActivity.NOTIFICATION_FRAGMENT, page(tap));
        assertEquals("1", text(landing.getSupportActionBar().getCustomView(), R.id.notificationCountTv));
        MainHolderActivity requests = Robolectric.buildActivity(MainHolderActivity.class, tap).setup().get();
        // Advancing the main looper clock by 300 ms lets delayed posts on the requests screen run
        // before its list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> requests.findViewById(R.id.notificationListview) != null);
        assertEquals(1, ((ListView) requests.findViewById(R.id.notificationListview)).getAdapter().getCount());

        // After the connect status and general pushes there are 2 stored notices. The badge reads
        // "2", with the requests screen having been opened since it read "1".
        push("connectStatus", broker(asker));
        tap = notified("Agent network Alert !!!", "Agent Broker " + asker + " has joined your network.");
        assertEquals(MainHolderActivity.NOTIFICATION_FRAGMENT, page(tap));
        push("general", "{\"message\":\"Office closed on Monday\",\"pic\":\"\"}");
        notified("Property Manager Updates !!", "Office closed on Monday");
        assertEquals(2, db.getGeneralNotifyLongDao().queryForAll().size());
        assertEquals("2", text(landing.getSupportActionBar().getCustomView(), R.id.notificationCountTv));

        // empty action or data, and an appointment of another broker, are not stored or shown
        push("general", "");
        push("", "{\"message\":\"Nobody\",\"pic\":\"\"}");
        push("Notification", appointment(asker));
        // The notification still shows the Monday notice, so none of the three ignored pushes
        // above posted a new one.
        notified("Property Manager Updates !!", "Office closed on Monday");
        assertEquals(2, db.getGeneralNotifyLongDao().queryForAll().size());
        assertEquals(1, db.getAppointmentsDao().queryForAll().size());
    }

    @Test
    public void aSessionTakenOverElsewhereEndsFromSearchAndMyNetwork() {
        String me = signUp("stale");
        logIn(me);
        // Each token call below lets the next app request meet a session conflict.
        token(me); // the broker logs in on another phone, so this session's token is no longer valid
        MainHolderActivity search = page(MainHolderActivity.SEARCH_BROKER_FRAGMENT);
        ((EditText) search.findViewById(R.id.broker_search_et)).setText("anyone");
        search.findViewById(R.id.brokerSearchTv).performClick();
        // The search reply is a login conflict, so the "Login Conflicts" dialog appears. Its OK
        // button closes the search screen.
        waitFor(() -> conflict() != null);
        conflict().findViewById(R.id.okBtn).performClick();
        assertTrue(search.isFinishing());

        // A second login followed by another takeover repeats the conflict from the My Network
        // page on the landing screen.
        logIn(me);
        token(me);
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        myNetwork(landing.get());
        waitFor(() -> conflict() != null);
        conflict().findViewById(R.id.okBtn).performClick();
        // Confirming the conflict here clears the broker_preference shared preferences, which is
        // how the test sees that the session ended.
        waitFor(() -> app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getAll().isEmpty());
        landing.pause().stop().destroy();
    }

    /** Plays the push host: sends its intent to the app's receiver, then runs the service it starts. */
    private void push(String action, String data) {
        // Started services are cleared first, so getNextStartedService returns the service started
        // by this broadcast and not an earlier one.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action).putExtra("data", data));
        // Idling delivers the broadcast to the app's receiver, which must start GcmIntentService.
        // This holds even for the empty action or data pushes, whose filtering happens in the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service's intent handling is run synchronously, and the looper is idled again so the
        // UI updates it posts take effect before the caller asserts.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The single notification the app shows: checks its title and text and returns the intent its tap starts. */
    private Intent notified(String title, String text) {
        // Every push notification uses GcmIntentService.NOTIFICATION_ID, so each new one replaces
        // the last and this reads only the latest.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is the intent a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Builds the broker JSON a push carries, with rating "4" and an empty ppic. Tests swap those
     * two values with string replace, which relies on the exact substrings "\"ppic\":\"\"" and
     * "\"4\"".
     */
    private static String broker(String username) {
        return "{\"username\":\"" + username + "\",\"name\":\"Broker " + username + "\",\"area\":\"Indiranagar\","
                + "\"phone\":\"9845012345\",\"ppic\":\"\",\"rating\":\"4\"}";
    }

    /**
     * Builds an appointment push for the given broker_id. Only an appointment whose broker_id is
     * the logged-in broker is stored, as the last push test checks with another broker's id.
     */
    private static String appointment(String broker) {
        return "{\"broker_id\":\"" + broker + "\",\"property_id\":\"7\",\"customer_name\":\"Ravi\","
                + "\"customer_phone\":\"9845099999\",\"apt_time\":\"10:30\",\"apt_date\":\"2024-05-02\","
                + "\"rent\":\"20000\",\"bhk\":\"2\",\"property_for\":\"Family\",\"customer_id\":\"9\","
                + "\"appointment_type\":\"visit\",\"broker_phone\":\"9845012345\",\"message\":\"See the flat\","
                + "\"apointment_id\":\"11\"}";
    }

    /** Opens the home screen's Network tab and swipes to its last page, My Network; returns that page's view. */
    private View myNetwork(LandingActivity landing) {
        // Each step waits because the home fragment, the network tab's fragment and its pager
        // pages are all created asynchronously.
        waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        Fragment home = landing.getSupportFragmentManager().findFragmentById(R.id.container);
        ((FragmentTabHost) home.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("network");
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("network") != null
                && home.getChildFragmentManager().findFragmentByTag("network").getView() != null);
        ViewPager pager = (ViewPager) home.getChildFragmentManager().findFragmentByTag("network").getView().findViewById(R.id.pager);
        // Page index 3 of the pager is My Network, reached through the static
        // BrokerNetworkFragment instance once its view exists.
        pager.setCurrentItem(3);
        waitFor(() -> BrokerNetworkFragment.getInstance().getView() != null);
        return BrokerNetworkFragment.getInstance().getView();
    }

    /** other asks me to connect and I accept, on the back end; then I log in again. */
    private void connect(String me, String other) {
        post("/prop/broker/send_req", token(other), "{\"data\":{\"profile_id\":\"" + me + "\"}}");
        post("/prop/broker/connectStatus", token(me), "{\"data\":{\"profile_id\":\"" + other + "\",\"status\":1}}");
        logIn(me);
    }

    /** Opens a broker's profile as a list row does. */
    private MainHolderActivity profile(String username) {
        // The profile page reads the broker to show from this static field, the same way a clicked
        // list row sets it.
        PropertyManagerApp.otherProfileId = username;
        MainHolderActivity profile = page(MainHolderActivity.PROFILE_FRAGMENT);
        // Waiting for the name to fill shows the profile fetch has returned. If it never does,
        // waitFor's own failure applies.
        waitFor(() -> ("Broker " + username).equals(text(profile, R.id.broker_name)));
        return profile;
    }

    /** The "Login Conflicts" dialog on screen, if any. */
    private static Dialog conflict() {
        // Returns the first shown dialog that is still showing and whose titleTv reads "Login
        // Conflicts !!", or null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View title = d.findViewById(R.id.titleTv);
            if (d.isShowing() && title != null && "Login Conflicts !!".equals(((TextView) title).getText().toString())) return d;
        }
        return null;
    }

    private static String text(Object screen, int id) {
        // Screen must be a View or an Activity. Any other type fails the cast, as does an id whose
        // view is not a TextView.
        View v = screen instanceof View ? ((View) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static int page(Intent intent) {
        // Checks the intent targets MainHolderActivity and returns its DISPLAY_PAGE extra, or 0
        // when the extra is absent.
        assertEquals(MainHolderActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0);
    }

    @Test
    public void noticeAndRequestRowsShowOnlyTheirOwnPictureAndRatingAndQuickRemovesTakeTheirOwnNotice() throws Exception {
        String me = signUp("rows"), rated = signUp("ask"), unrated = signUp("ask");
        logIn(me);
        // An android.resource URI to a bundled drawable gives Picasso a picture it can load
        // without the network.
        String pic = "android.resource://in.pm.android/" + R.drawable.placeholder;
        push("general", "{\"message\":\"Office closed on Monday\",\"pic\":\"" + pic + "\"}");
        push("general", "{\"message\":\"Office open on Tuesday\",\"pic\":\"\"}");
        push("connectRequest", broker(rated).replace("\"ppic\":\"\"", "\"ppic\":\"" + pic + "\""));
        // The second requester's rating is sent as the string "null", which the row must show as
        // unrated.
        push("connectRequest", broker(unrated).replace("\"4\"", "\"null\""));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.getSupportActionBar().getCustomView().findViewById(R.id.ab_notification).performClick();
        waitFor(() -> landing.findViewById(R.id.notifyLv) != null);
        ((FragmentTabHost) NotificationTabsFragment.getInstance().getView()).setCurrentTab(1);
        waitFor(() -> landing.findViewById(R.id.notificationListview) != null
                && ((ListView) landing.findViewById(R.id.notificationListview)).getChildCount() == 2);
        ListView requests = (ListView) landing.findViewById(R.id.notificationListview);
        // The order of the two request rows is not fixed, so the row index is taken from which one
        // holds the rated broker's username.
        int withPic = rated.equals(((BrokerRequest) requests.getAdapter().getItem(0)).getUsername()) ? 0 : 1;
        View row = requests.getChildAt(withPic);
        ImageView requestPic = (ImageView) row.findViewById(R.id.brokerPic);
        waitFor(() -> picture(requestPic));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.brokerRatingBar)).getRating(), 0);
        // Binding the unrated, picture-less broker into the rated one's row must reset the picture
        // to the profile drawable, the rating to 0 and the text to "not available".
        requests.getAdapter().getView(1 - withPic, row, requests);
        assertTrue(shows(requestPic, R.drawable.profile));
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.brokerRatingBar)).getRating(), 0);
        assertEquals("not available", text(row, R.id.ratingTv));

        // accepting once this session is taken over elsewhere ends it
        token(me);
        // Accepting after the takeover gets a login-conflict reply, which shows the conflict
        // dialog.
        row.findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> conflict() != null);

        // back on the notices, the tab the screen opens on
        ((FragmentTabHost) NotificationTabsFragment.getInstance().getView()).setCurrentTab(0);
        waitFor(() -> landing.findViewById(R.id.notifyLv) != null && ((ListView) landing.findViewById(R.id.notifyLv)).getChildCount() == 2);
        ListView notices = (ListView) landing.findViewById(R.id.notifyLv);
        // the Monday notice (row 1) shows its picture; the Tuesday one, bound into that row, the placeholder
        ImageView noticePic = (ImageView) notices.getChildAt(1).findViewById(R.id.picIv);
        waitFor(() -> picture(noticePic));
        // Position 0 (the picture-less Tuesday notice) is bound into row 1's view, so the Monday
        // picture must give way to the default placeholder.
        notices.getAdapter().getView(0, notices.getChildAt(1), notices);
        assertTrue(shows(noticePic, R.drawable.default_placeholder));
        ((BaseAdapter) notices.getAdapter()).notifyDataSetChanged();
        waitFor(() -> "Office closed on Monday".equals(text(notices.getChildAt(1), R.id.msgTv)));
        // Both removes are clicked back to back. Each must delete its own notice, so the list and
        // the database both end empty.
        notices.getChildAt(0).findViewById(R.id.removeTv).performClick();
        notices.getChildAt(1).findViewById(R.id.removeTv).performClick();
        waitFor(() -> notices.getAdapter().getCount() == 0);
        assertEquals(0, new RoomysDatabaseHelper(app).getGeneralNotifyLongDao().queryForAll().size());
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsLeftOrSavedAreDropped() {
        String me = signUp("left"), other = signUp("left");
        connect(me, other);
        PropertyManagerApp.otherProfileId = other;
        ActivityController<MainHolderActivity> profile = Robolectric.buildActivity(MainHolderActivity.class, new Intent(app,
                MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT)).setup();
        Button disconnect = (Button) profile.get().findViewById(R.id.broker_connect);
        waitFor(() -> "Disconnect".equals(disconnect.getText().toString()));
        // The disconnect reply is still pending when the activity is destroyed. repliesRun then
        // delivers it to a screen that is gone, and the test passes only if nothing throws.
        disconnect.performClick();
        profile.pause().stop().destroy();
        repliesRun();

        token(me); // this session is taken over elsewhere: the replies below are login conflicts

        // taps on a profile whose fetch failed: no call, a chat with nobody yet
        PropertyManagerApp.otherProfileId = other;
        // The profile fetch fails with a login conflict, so the page has no broker data.
        MainHolderActivity none = page(MainHolderActivity.PROFILE_FRAGMENT);
        repliesRun();
        // With no profile loaded, the call button starts nothing. The chat button still opens a
        // conversation, but with a null friendId. The final null check shows no call intent was
        // queued.
        none.findViewById(R.id.callBtn).performClick();
        none.findViewById(R.id.chatWithbroker).performClick();
        Intent chat = shadowOf(none).getNextStartedActivity();
        assertEquals(StartConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(null, chat.getStringExtra("friendId"));
        assertEquals(null, shadowOf(none).getNextStartedActivity());

        // The search is sent, then the activity is paused and stopped before the reply. When
        // saved, it is only stopped and brought back, and the conflict dialog must appear after
        // resuming. When not saved, it is destroyed and the reply must be dropped.
        for (boolean saved : new boolean[]{true, false}) {
            ActivityController<MainHolderActivity> search = Robolectric.buildActivity(MainHolderActivity.class, new Intent(app,
                    MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.SEARCH_BROKER_FRAGMENT)).setup();
            ((EditText) search.get().findViewById(R.id.broker_search_et)).setText("anyone");
            search.get().findViewById(R.id.brokerSearchTv).performClick();
            search.pause().saveInstanceState(new Bundle()).stop();
            if (!saved) search.destroy();
            repliesRun();
            if (saved) {
                search.restart().resume();
                waitFor(() -> conflict() != null);
            }
        }
    }

    /** Whether the image view shows a picture that Picasso loaded; lets 250 ms pass for Picasso's batching. */
    private static boolean picture(ImageView image) {
        // The main looper clock is advanced 250 ms before the drawable is checked. A
        // PicassoDrawable means Picasso delivered the image, not a placeholder set directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private boolean shows(ImageView image, int drawable) {
        // Drawables inflated from the same resource share a ConstantState, so comparing those
        // tells whether the view shows that resource.
        return image.getDrawable().getConstantState() == app.getDrawable(drawable).getConstantState();
    }
}
