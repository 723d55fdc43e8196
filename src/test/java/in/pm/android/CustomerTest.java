/*
 * Exercises the customer screens against the in-process back end: the home list, adding and
 * editing, sharing with a connected broker, inactive and closed customers, the unknown-caller
 * offer and the recycled rows of three adapters. Most tests seed the server through post, build
 * LandingActivity and drive its tabs, drawer and dialogs through the static helpers further down,
 * which AppointmentTest also imports; results are read back both from views and from the server.
 * The helpers idle or advance the main looper before reading views, because fragment commits,
 * started intents and network replies land there.
 */
package in.pm.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import in.pm.android.adapter.ClosureAdapter;
import in.pm.android.adapter.RequirementsAdapter;
import in.pm.android.adapter.SharedCustomerAdapter;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyDetails;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.ClosedCustomer;
import in.pm.android.model.Customer;
import in.pm.android.model.SharedCustomer;
import in.pm.android.receiver.MockActivity;
import in.pm.android.receiver.UnknownCallReceiver;
import in.pm.android.widgets.InfoDialogsFragment;
import in.pm.android.widgets.SingleButtonCustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerTest extends AppTest {

    /**
     * The logged-in broker's token, set by each test before server or serverCustomer read with it.
     */
    private String token;

    @Test
    public void listShowsServerCustomersNewestFirstAndDetailsSuggestNearbyProperties() {
        token = logIn(signUp("list"));
        // a listing 3 km north of Koramangala, fetched by the My Listings tab
        post("/prop/property/add_new", token, "{\"type\":\"posting\",\"data\":{\"BHK\":\"2\",\"HouseType\":\"Apartment\","
                + "\"Rent\":\"21000\",\"Deposit\":\"90000\",\"Area\":\"Koramangala\",\"Lat\":\"12.9622\",\"Long1\":\"77.6245\"}}");
        customer(token, "Asha");
        customer(token, "Bala");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The nearby suggestions are built from the My Listings data, so the test waits until that
        // tab has loaded its one listing.
        waitFor(() -> tabList(landing, "listings").getCount() == 1);
        ListView list = customers(landing, 2);
        // Newest first: the second posted customer is row 0 and the first is row 1.
        assertEquals("Bala", text(row(list, 0), R.id.customer_name));
        row(list, 1).findViewById(R.id.listings_container).performClick();

        MainHolderActivity details = open(landing, MainHolderActivity.CUSTOMER_DETAIL_FRAGMENT);
        assertEquals(": Asha", text(details.findViewById(R.id.container), R.id.owner_name));
        // 20000 is the rent carried by every customer that the customer helper posts.
        assertEquals(": 20000", text(details.findViewById(R.id.container), R.id.rent));
        LinearLayout suggestions = (LinearLayout) details.findViewById(R.id.suggestions_container);
        // The listing lies within the default radius, so one suggestion is shown.
        assertEquals(1, suggestions.getChildCount());
        Spinner radius = (Spinner) details.findViewById(R.id.radius_spinner);
        // Position 0 leaves the listing out and position 4 brings it back; settle lets the
        // selection event rebuild the container.
        radius.setSelection(0);
        settle();
        assertEquals(0, suggestions.getChildCount());
        radius.setSelection(4);
        settle();
        assertEquals(1, suggestions.getChildCount());

        details.findViewById(R.id.call).performClick();
        // The call button starts a chooser whose EXTRA_INTENT is the dial intent, carrying the
        // helper's phone number.
        Intent dial = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());

        suggestions.getChildAt(0).findViewById(R.id.listings_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a suggestion swaps the holder's container for PropertyDetails, committed on the
        // looper idled above.
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PropertyDetails);
    }

    @Test
    public void addedCustomerIsSavedWithItsServerIdAndEditedFromItsRow() {
        token = logIn(signUp("add"));
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        // Waits for the empty list; the empty-inventory toast confirms the fetch has come back
        // before the add button is used.
        ListView list = customers(landing, 0);
        waitFor(() -> "No customers in inventory".equals(ShadowToast.getTextOfLatestToast()));
        tab(landing, "customers").getView().findViewById(R.id.mAddCustomer).performClick();

        MainHolderActivity add = open(landing, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
        fillForm(add, "Chitra");
        // Picking from the dropdown is what gives the customer an address and coordinates; typed
        // text alone is refused, as the next test shows.
        pickArea((AutoCompleteTextView) add.findViewById(R.id.searchView), "kor");
        add.findViewById(R.id.save_customer).performClick();
        waitFor(add::isFinishing);
        assertEquals("Customer Added", ShadowToast.getTextOfLatestToast());
        // Address and latitude come from the picked suggestion, read from the server once the add
        // screen has finished.
        assertEquals("Koramangala, Bengaluru, Karnataka, India 12.9352",
                values(serverCustomer("Chitra"), "address", "lat"));

        // Pause and resume make the list fetch again, so the new customer shows up as row 0.
        controller.pause().resume();
        row(list, 0).findViewById(R.id.edit_listing).performClick();
        MainHolderActivity edit = open(landing, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
        // The edit screen opens the same form filled with the customer's saved values.
        assertEquals("Chitra", text(edit.findViewById(R.id.container), R.id.owner_name_entry));
        ((EditText) edit.findViewById(R.id.required_rent_value)).setText("27000");
        edit.findViewById(R.id.save_customer).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Data updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("27000", serverCustomer("Chitra").get("rent").getAsString());
        controller.pause().resume();
        // After another refresh the row shows the edited rent.
        assertEquals(" Rent : 27000", text(row(list, 0), R.id.rent));
    }

    @Test
    public void addCustomerRefusesMissingFieldsAnUnpickedAreaAndNoNetwork() {
        token = logIn(signUp("refuse"));
        // page opens the add form directly, without going through the landing screen.
        MainHolderActivity add = page(MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
        View save = add.findViewById(R.id.save_customer);
        // Saving an empty form sets an error on the name field.
        save.performClick();
        assertEquals("Name is required", ((EditText) add.findViewById(R.id.owner_name_entry)).getError().toString());

        fillForm(add, "Gopi");
        AutoCompleteTextView area = (AutoCompleteTextView) add.findViewById(R.id.searchView);
        // Text typed without picking a suggestion has no coordinates, so the area field gets an
        // error instead of a save.
        area.setText("Koramangala");
        save.performClick();
        assertEquals("Select area from dropdown", area.getError().toString());

        pickArea(area, "kor");
        // With no active network the save shows the enable-internet dialog instead of posting, and
        // the form stays open.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet is disabled in your device. Would you like to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void customerIsSharedWithAConnectionWhoSeesItOnTheProfileOrThroughTheChooser() {
        String owner = signUp("share"), other = signUp("peer");
        // The peer logs in first only to get its token; the owner logs in last, so the app's
        // session is the owner's.
        String otherToken = logIn(other);
        token = logIn(owner);
        post("/prop/broker/send_req", token, "{\"data\":{\"profile_id\":\"" + other + "\"}}");
        // The peer accepts the owner's request with status 1, which makes them connected so the
        // peer appears in the share picker.
        post("/prop/broker/connectStatus", otherToken, "{\"data\":{\"profile_id\":\"" + owner + "\",\"status\":\"1\"}}");
        customer(token, "Devi");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView list = customers(landing, 1);

        AlertDialog picker = sharePicker(row(list, 0));
        // Connections are listed by the name signUp gave them, Broker followed by the username.
        assertEquals("Broker " + other, shadowOf(picker).getItems()[0].toString());
        shadowOf(picker).clickOnItem(0);
        waitFor(() -> "Customer shared successfully".equals(ShadowToast.getTextOfLatestToast()));

        // With one connection, item 1 comes after it and starts a chooser for sharing as plain
        // text with the customer's rent and deposit.
        shadowOf(sharePicker(row(list, 0))).clickOnItem(1);
        Intent send = shadowOf(landing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Rent : 20000, Deposit : 100000"));

        // Switches the session to the peer, who then opens the owner's profile through
        // PropertyManagerApp.otherProfileId.
        logIn(other);
        PropertyManagerApp.otherProfileId = owner;
        MainHolderActivity profile = page(MainHolderActivity.PROFILE_FRAGMENT);
        FragmentTabHost tabs = (FragmentTabHost) profile.findViewById(android.R.id.tabhost);
        // The tab host is shown only once the profile has loaded.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        // Tab3 holds the customers shared with this broker.
        tabs.setCurrentTabByTag("Tab3");
        settle();
        ListView shared = (ListView) profile.findViewById(R.id.sharedCustomersLv);
        waitFor(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
        assertEquals("Devi", text(row(shared, 0), R.id.customerNameTv));
    }

    @Test
    public void inactiveCustomersAreListedWithTheirCountFromTheProfile() {
        token = logIn(signUp("inactive"));
        customer(token, "Esha");
        String farah = customer(token, "Farah");
        // Marks the second customer inactive on the server, so the home list shows only the first.
        post("/prop/broker/addCustomer", token, "{\"type\":\"status\",\"data\":{\"customerId\":\"" + farah + "\",\"active\":false}}");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        customers(landing, 1);
        // Drawer position 2 opens the profile screen that holds the inactive-customers button.
        drawer(landing, 2);
        landing.findViewById(R.id.inactiveCustomersBtn).performClick();

        MainHolderActivity inactive = open(landing, MainHolderActivity.INACTIVE_CUSTOMERS_LISTINGS);
        // The title counts the inactive customers: one of the two posted.
        assertEquals("Inactive Customers (1)", text(inactive.findViewById(R.id.container), R.id.inactive_title));
        ListView list = (ListView) inactive.findViewById(R.id.post_listview);
        assertEquals("Farah", text(row(list, 0), R.id.customer_name));
        row(list, 0).findViewById(R.id.listings_container).performClick();
        MainHolderActivity details = open(inactive, MainHolderActivity.CUSTOMER_DETAIL_FRAGMENT);
        assertEquals(": Farah", text(details.findViewById(R.id.container), R.id.owner_name));
        controller.destroy(); // frees the drawer's single profile screen for later tests
    }

    @Test
    public void closingACustomerRecordsTheDealOrAClosingWithoutOneAndMakesItInactive() {
        token = logIn(signUp("close"));
        customer(token, "Gita");
        customer(token, "Hari");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView list = customers(landing, 2);
        // These dialogs are added to the customers tab's fragment manager, not to the landing
        // activity's.
        FragmentManager dialogs = tab(landing, "customers").getFragmentManager();

        // Row 1 is the older of the two customers, since the list shows the newest first.
        row(list, 1).findViewById(R.id.closeCustomerBtn).performClick();
        answer(dialogs, "Closing customer, Are you sure?", R.id.button1);
        // Yes to the deal question opens the deal screen for that customer.
        answer(dialogs, "Deal closed with customer ?", R.id.button1);
        MainHolderActivity deal = open(landing, MainHolderActivity.CLOSE_CUSTOMER_DEAL_FRAGMENT);
        assertEquals("Gita", text(deal.findViewById(R.id.container), R.id.nameTv));
        ((EditText) deal.findViewById(R.id.rentEt)).setText("19000");
        ((EditText) deal.findViewById(R.id.depositEt)).setText("80000");
        ((EditText) deal.findViewById(R.id.tokenAmntEt)).setText("5000");
        deal.findViewById(R.id.closeDealBtn).performClick();
        // The deal screen finishes once the closing has been posted.
        waitFor(deal::isFinishing);

        row(list, 0).findViewById(R.id.closeCustomerBtn).performClick();
        answer(dialogs, "Closing customer, Are you sure?", R.id.button1);
        // No to the deal question closes the other customer without a deal, and the row leaves the
        // list at once.
        answer(dialogs, "Deal closed with customer ?", R.id.button2);
        assertEquals(0, list.getAdapter().getCount());
        // Both closings reach the server on their own, so the test waits until two records exist
        // and the second customer's status is 0.
        waitFor(() -> server("/prop/user/fetchClosedCustomers").size() == 2
                && "0".equals(serverCustomer("Hari").get("status").getAsString()));
        assertEquals("0", serverCustomer("Gita").get("status").getAsString());
        JsonArray closed = server("/prop/user/fetchClosedCustomers"); // Gita's deal, then Hari's closing
        // The deal record: closed by the broker (1), token 5000 and rent 19000 as typed on the
        // deal screen, and actualRent 20000, the rent the customer was posted with.
        assertEquals("1 5000 19000 20000", values(closed.get(0), "closedByBroker", "tokenAmount", "rent", "actualRent"));
        // The closing without a deal has closedByBroker 0.
        assertEquals("0", values(closed.get(1), "closedByBroker"));
    }

    @Test
    public void closedCustomersComeFromTheServerAndOpenTheirHistoryAndRequirements() {
        token = logIn(signUp("closed"));
        // Posted directly as a closing by the broker, with rent 18000 and actualRent 20000.
        post("/prop/broker/closeCustomer", token, "{\"data\":{\"customerName\":\"Indu\",\"customerPhone\":\"9000000003\","
                + "\"rent\":\"18000\",\"deposit\":\"70000\",\"bhk\":\"1\",\"closedByBroker\":true,\"tokenAmount\":\"4000\","
                + "\"actualRent\":\"20000\",\"actualDeposit\":\"100000\",\"timeOfClosing\":\"01/02/2024 10:00:00\"}}");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        // Drawer position 3 opens the closed customers screen, which fetches its list from the
        // server.
        drawer(landing, 3);
        ListView list = (ListView) landing.findViewById(R.id.closedCustomersLv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Closed customers ( 1)", ((TextView) landing.findViewById(R.id.title)).getText().toString());
        assertEquals("Closed by me", text(row(list, 0), R.id.closedByTv));
        // A row tap opens the tabbed page for that closed customer.
        list.performItemClick(row(list, 0), 0, 0);

        MainHolderActivity tabbed = open(landing, MainHolderActivity.CLOSED_CUSTOMERS_TABBED_FRAGMENGT);
        ListView history = (ListView) tabbed.findViewById(R.id.requirementsLv);
        assertEquals("Closed by me", text(row(history, 0), R.id.closedByTv));
        ((FragmentTabHost) tabbed.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Tab2");
        // Switching tabs commits a new fragment, so the looper is idled before the requirements
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView requirements = (ListView) tabbed.findViewById(R.id.requirementsLv);
        // The requirements tab shows actualRent 20000, not the 18000 closing rent.
        assertEquals("Rent : 20000", text(row(requirements, 0), R.id.rentTv));
        controller.destroy(); // frees the drawer's single closed-customers screen
    }

    @Test
    public void unknownCallerIsOfferedAsANewCustomerOnlyWhileTheSettingIsOn() {
        logIn(signUp("caller"));
        Contacts.known = "9000000009";
        // Registered under the contacts authority so the receiver's phone lookups reach the
        // Contacts class below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ComponentName receiver = new ComponentName(app, UnknownCallReceiver.class);
        ActivityController<MainHolderActivity> settings = Robolectric.buildActivity(MainHolderActivity.class,
                new Intent(app, MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.SETTINGS_FRAGMENT)).setup();
        CheckBox setting = (CheckBox) settings.get().findViewById(R.id.enableDisableCb);
        // Checking the setting enables the UnknownCallReceiver component.
        setting.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        // Building the landing screen leaves the enabled state as the setting left it.
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // A stored number starts nothing.
        call("9000000009");
        assertNull(shadowOf(app).getNextStartedActivity());
        call("9845011111");
        Intent ask = shadowOf(app).getNextStartedActivity();
        // An unknown number starts one activity and no second.
        assertNull(shadowOf(app).getNextStartedActivity());
        MockActivity mock = Robolectric.buildActivity(MockActivity.class, ask).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save 9845011111 as a customer ?", shadowOf(dialog).getMessage().toString());
        // The positive answer opens the add customer page with the caller's number filled in.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainHolderActivity add = open(mock, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
        assertEquals("9845011111", text(add.findViewById(R.id.container), R.id.owner_number_entry));

        // Unchecking disables the receiver, so call finds no receiver and sends nothing.
        setting.performClick();
        call("9845022222");
        assertNull(shadowOf(app).getNextStartedActivity());
        settings.destroy(); // frees the single settings screen
    }

    // ---- helpers ----

    /** A customer on the back end as AddCustomerFragment posts one; returns its server id. */
    static String customer(String token, String name) {
        // Every customer posted here has the same phone, rent 20000, deposit 100000 and
        // coordinates; only the name differs.
        return post("/prop/broker/addCustomer", token, "{\"type\":\"posting\",\"data\":{\"Customer_Name\":\"" + name
                + "\",\"Customer_Number\":\"9000000001\",\"Rent\":\"20000\",\"Deposit\":\"100000\",\"BHK\":\"2\","
                + "\"Roomys_Count\":\"3\",\"Property_For\":\"Family\",\"House_Type\":\"Apartment\",\"Address\":\"Koramangala\","
                + "\"Lat\":\"12.9352\",\"Long1\":\"77.6245\",\"appointmentcount\":\"0\"}}")
                .get("customerId").getAsString();
    }

    /** A list the back end answers for the logged-in broker (the app's fetches reply with arrays). */
    private JsonArray server(String path) {
        // The app's fetch paths reply with a bare array, so the reply is read as one.
        return reply(path, token, "{}").getAsJsonArray();
    }

    private JsonObject serverCustomer(String name) {
        // Returns the first server customer with that name, or fails the test if none has it.
        for (JsonElement e : server("/prop/user/fetchCustomers2")) {
            if (name.equals(e.getAsJsonObject().get("customerName").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(name + " is not on the server");
    }

    private static String values(JsonElement o, String... keys) {
        StringBuilder b = new StringBuilder();
        // Joins the values of the keys with single spaces; closedByBroker and tokenAmount of a
        // deal give, for example, 1 5000.
        for (String k : keys) b.append(b.length() > 0 ? " " : "").append(o.getAsJsonObject().get(k).getAsString());
        return b.toString();
    }

    static Fragment tab(LandingActivity landing, String tag) {
        // The home screen's container fragment keeps its tabs in its child fragment manager, found
        // by tag.
        return landing.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag(tag);
    }

    static ListView tabList(LandingActivity landing, String tag) {
        Fragment f = tab(landing, tag);
        // A tab not created yet gives an empty, unattached ListView, so callers waiting for a
        // count see 0 rather than a null.
        return f == null ? new ListView(landing) : (ListView) f.getView().findViewById(R.id.post_listview);
    }

    /** The home screen's Customers tab, once it shows this many customers. */
    static ListView customers(LandingActivity landing, int count) {
        // The tab host exists only once the landing fragment has been attached.
        waitFor(() -> landing.findViewById(android.R.id.tabhost) != null);
        ((FragmentTabHost) landing.findViewById(android.R.id.tabhost)).setCurrentTabByTag("customers");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tabList(landing, "customers");
        // A list with no adapter yet counts as 0; the wait ends only at exactly count rows.
        waitFor(() -> count == (list.getAdapter() == null ? 0 : list.getAdapter().getCount()));
        return list;
    }

    static void drawer(LandingActivity landing, int position) {
        // The drawer fragment's view is itself the ListView of entries.
        ListView rows = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Its rows must already be laid out, since the child at that position is passed as the
        // clicked view.
        rows.performItemClick(rows.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        settle();
        // A fixed 720 by 4000 layout makes the ListView create its child views without a window;
        // the child index equals the position only while the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The holder screen that the last click started, checked to be the given page, then opened. */
    static MainHolderActivity open(android.app.Activity from, int page) {
        // Idles first so a startActivity posted by the click has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing page extra reads as 0 and fails this check.
        assertEquals(page, intent.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        return Robolectric.buildActivity(MainHolderActivity.class, intent).setup().get();
    }

    private void fillForm(MainHolderActivity add, String name) {
        ((EditText) add.findViewById(R.id.owner_name_entry)).setText(name);
        ((EditText) add.findViewById(R.id.owner_number_entry)).setText("9000000002");
        ((EditText) add.findViewById(R.id.required_rent_value)).setText("25000");
        ((EditText) add.findViewById(R.id.required_deposit_value)).setText("150000");
        ((EditText) add.findViewById(R.id.no_of_people_entry)).setText("2");
        // These taps set the form's option buttons for house type, BHK and who the property is
        // for.
        add.findViewById(R.id.apartment).performClick();
        add.findViewById(R.id.two_bhk).performClick();
        add.findViewById(R.id.family).performClick();
    }

    /** Types into the area box and picks the first suggestion; its coordinates are looked up at once. */
    private void pickArea(AutoCompleteTextView area, String typed) {
        // AsyncTasks run on the calling thread from here on, so the suggestion and coordinate
        // lookups finish inside the steps below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        area.requestFocus();
        area.setText(typed);
        // Waits until the suggestions for the typed prefix have filled the adapter.
        waitFor(() -> area.getAdapter().getCount() > 0);
        area.showDropDown(); // shown by hand: Robolectric's window never gets the focus it waits for
        settle();
        area.setListSelection(0);
        settle();
        // performCompletion takes the selected row and starts its coordinate lookup.
        area.performCompletion();
        settle();
    }

    /** Runs the main looper through the next frames (layout, selection events). */
    static void settle() {
        // Advances the paused looper's clock by 100 ms and runs what falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private AlertDialog sharePicker(View row) {
        // The dialog shown before the tap, so an older one is not mistaken for the picker.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row.findViewById(R.id.customerShareBtn).performClick();
        // A progress dialog shows while connections load; the wait ends at the first other new
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the InfoDialogsFragment showing this text. */
    static void answer(FragmentManager fm, String text, int button) {
        // Idles first so the dialog fragment's commit has run.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : fm.getFragments()) {
            // Dialogs are matched by their shown text; the tests pass button1 to go ahead and
            // button2 to decline.
            if (f instanceof InfoDialogsFragment && f.isAdded() && text.equals(text(f.getView(), R.id.text))) {
                f.getView().findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    /** The phone rings with this number (PHONE_STATE goes to the enabled receivers), then hangs up. */
    private void call(String number) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(app.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The broadcast is sent only when some enabled receiver takes PHONE_STATE, so a disabled
        // UnknownCallReceiver hears nothing.
        if (!app.getPackageManager().queryBroadcastReceivers(ringing, 0).isEmpty()) app.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        // The phone goes idle again after the ring.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts as PhoneLookup answers: one stored number. */
    public static class Contacts extends ContentProvider {
        /**
         * The one number this provider reports as stored, set by the test before any lookup.
         */
        static String known;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number is the last path segment of a PhoneLookup query; the added row fills the
            // projection's columns in order with an id, the number and a name, so a stored number
            // yields one row and any other none.
            if (uri.getLastPathSegment().equals(known)) cursor.addRow(new Object[]{1, known, "Known caller"});
            return cursor;
        }

        /**
         * Only query is used, so the other operations return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void closingACustomerKeepsAnotherOfTheSameName() {
        token = logIn(signUp("namesake"));
        customer(token, "Mira");
        // Two customers with the same name, told apart only by their server ids.
        customer(token, "Mira");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        ListView list = customers(controller.get(), 2);
        FragmentManager dialogs = tab(controller.get(), "customers").getFragmentManager();
        // Row 0 is closed without a deal; after a refresh its namesake must still be listed.
        row(list, 0).findViewById(R.id.closeCustomerBtn).performClick();
        answer(dialogs, "Closing customer, Are you sure?", R.id.button1);
        answer(dialogs, "Deal closed with customer ?", R.id.button2);
        waitFor(() -> ShadowToast.showedToast("Customer Closed successfully"));
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void closedCustomersOfferALogoutWhenTheLoginIsTakenElsewhere() {
        String user = signUp("stale");
        logIn(user);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        customers(landing, 0);
        waitFor(() -> "No customers in inventory".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in again on the server makes the app's stored token out of date.
        token(user); // the same broker logs in on another phone
        // The closed customers fetch goes out with the old token, and the screen answers with a
        // single-button dialog.
        drawer(landing, 3);
        waitFor(() -> landing.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SingleButtonCustomDialog && f.isAdded()));
    }

    @Test
    public void aDealOrABookingAnsweredAfterItsScreenIsLeftIsDropped() {
        token = logIn(signUp("leave"));
        Customer nila = new Customer();
        nila.setName("Nila");
        // Both screens get the customer as data; each uses its own copy of this intent with its
        // page added.
        Intent page = new Intent(app, MainHolderActivity.class).putExtra("data", nila);
        ActivityController<MainHolderActivity> deal = Robolectric.buildActivity(MainHolderActivity.class, new Intent(page)
                .putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.CLOSE_CUSTOMER_DEAL_FRAGMENT)).setup();
        ((EditText) deal.get().findViewById(R.id.rentEt)).setText("19000");
        ((EditText) deal.get().findViewById(R.id.depositEt)).setText("80000");
        ((EditText) deal.get().findViewById(R.id.tokenAmntEt)).setText("5000");
        deal.get().findViewById(R.id.closeDealBtn).performClick();
        // The screen is destroyed right after the tap, before the server's reply arrives.
        deal.pause().stop().destroy();
        ActivityController<MainHolderActivity> book = Robolectric.buildActivity(MainHolderActivity.class, new Intent(page)
                .putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.MANUAL_APPOINTMENT_FRAGMENT)).setup();
        ((TextView) book.get().findViewById(R.id.selectTimeTv)).setText("17:05");
        ((TextView) book.get().findViewById(R.id.selectDateTv)).setText("05/03/2030");
        book.get().findViewById(R.id.scheduleBtn).performClick();
        // The booking screen is destroyed the same way before its reply.
        book.pause().stop().destroy();

        repliesRun(); // the replies run on the main looper, and change nothing
        // Runs anything the late replies posted; the test passes if none of it fails on the
        // destroyed screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recycledRowsOfClosedAndSharedCustomersKeepNoValueOfTheCustomerBefore() {
        ClosedCustomer kala = new ClosedCustomer();
        kala.setCustomerName("Kala");
        kala.setCustomerPhone("9000000004");
        kala.setRent("18000");
        kala.setDeposit("70000");
        kala.setBhk("2");
        kala.setPropertyFor("Family");
        // The first closed customer is filled and the second is empty, so the second row must show
        // nothing of the first.
        List<ClosedCustomer> closed = Arrays.asList(kala, new ClosedCustomer());
        ClosureAdapter closure = new ClosureAdapter(app, closed);
        // Position 1 is drawn into the view made for position 0, so every field of the empty
        // second customer must be cleared.
        View row = closure.getView(1, closure.getView(0, null, null), null);
        // Each text must be empty; joining them checks all of them at once.
        assertEquals("", text(row, R.id.customerNameTv) + text(row, R.id.customerNumberTv));
        RequirementsAdapter requirements = new RequirementsAdapter(app, closed);
        row = requirements.getView(1, requirements.getView(0, null, null), null);
        assertEquals("", text(row, R.id.customerNameTv) + text(row, R.id.customerNumberTv) + text(row, R.id.rentTv)
                + text(row, R.id.depositTv) + text(row, R.id.bhkTv) + text(row, R.id.propertyForTv));
        SharedCustomerAdapter shared = new SharedCustomerAdapter(app, Arrays.asList(new Gson().fromJson(
                "[{\"customer_name\":\"Kala\",\"contact\":\"9000000004\",\"rent\":\"18000\",\"BHK\":\"2\"},{}]", SharedCustomer[].class)));
        row = shared.getView(1, shared.getView(0, null, null), null);
        assertEquals("", text(row, R.id.customerNameTv) + text(row, R.id.customerPhoneTv) + text(row, R.id.customerRentTv)
                + text(row, R.id.customerBhkTv));
    }
}
