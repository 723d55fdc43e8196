/*
 * Robolectric tests that drive the logged-in app through its screens. They cover the landing tabs
 * and navigation drawer, the back-press exit prompt, logout wiping preferences and the database, a
 * login conflict, the version-check dialogs, the notification badge, the offline banner after
 * recreation and the incoming-call offer. Every test but the last first calls the inherited signUp
 * and logIn helpers, then builds an activity. The small helpers here find the fragment in
 * R.id.container and dialog fragments by type, and decide when a screen has finished loading so
 * that the inherited waitFor can poll on it.
 */
package in.pm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import in.pm.android.app.CustomerListFragment;
import in.pm.android.app.HomeFragment;
import in.pm.android.app.InactivePropertyListingsFragment;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.LoginActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.MyListingFragment;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.appointment.AppointmentListFragment;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.fragment.ClosedCustomersFragment;
import in.pm.android.fragment.NewsFeedFragment;
import in.pm.android.fragment.TabbedFragment;
import in.pm.android.fragment.UserProfileFragment;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.GeneralNotify;
import in.pm.android.receiver.MockActivity;
import in.pm.android.utils.Constansts;
import in.pm.android.widgets.InfoDialogsFragment;
import in.pm.android.widgets.SingleButtonCustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    /**
     * setup() drives the activity through create, start and resume; the wait then holds until a
     * fragment sits in R.id.container, so callers never get a null screen.
     */
    private LandingActivity landing() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitFor(() -> shown(landing) != null);
        return landing;
    }

    /**
     * Returns null when nothing has been added to the container yet.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog fragment of that type the activity shows, or null. */
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Only the activity's own support manager is scanned, not child managers, so a dialog
        // shown by a nested fragment would not be found; the first match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The "What's new" dialog, once shown. */
    private static Dialog whatsNew() {
        // Only AlertDialogs have their title checked, and the match is on the prefix alone, so any
        // version number after "v" is accepted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            CharSequence title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : null;
            if (title != null && title.toString().startsWith("What's new in Property Manager v")) return d;
        }
        return null;
    }

    /** As a user would, waits until the screen has loaded (no progress dialog is up). */
    private static boolean loaded(FragmentActivity activity) {
        // executePendingTransactions returns true when it ran something, meaning the screen was
        // still changing; the check passes only when nothing was pending and no ProgressDialog is
        // showing.
        return !activity.getSupportFragmentManager().executePendingTransactions()
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static void drawerRow(LandingActivity landing, int row) {
        // The drawer fragment's root view is cast to the ListView that holds the rows.
        ListView drawer = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the row index is passed as both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        waitFor(() -> loaded(landing));
    }

    /** Waits for the logout to open LoginActivity and checks that the session is gone. */
    private void assertLoggedOut(Activity asking) {
        // Peeking leaves the intent queued until it is known to target LoginActivity;
        // getNextStartedActivity below then consumes it.
        waitFor(() -> shadowOf(asking).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(asking).peekNextStartedActivity().getComponent().getClassName()));
        Intent login = shadowOf(asking).getNextStartedActivity();
        assertTrue(login.getBooleanExtra(Constansts.IS_LOGOUT_NEEDED, false));
        assertTrue(asking.isFinishing());
        // An empty preference file and no "roomsyDb" file on disk are what count as the session
        // being gone.
        assertTrue(app.getSharedPreferences(Constansts.PREFERENCE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(app.getDatabasePath("roomsyDb").exists());
    }

    @Test
    public void drawerOpensEachScreenAndBackAsksBeforeExit() {
        logIn(signUp("drawer"));
        LandingActivity landing = landing();
        // The container fragment hosts a FragmentTabHost; tabScreens[i] is the fragment expected
        // in R.id.realtabcontent after switching to tags[i].
        FragmentTabHost tabs = (FragmentTabHost) shown(landing).getView().findViewById(android.R.id.tabhost);
        Class<?>[] tabScreens = {MyListingFragment.class, CustomerListFragment.class, TabbedFragment.class, NewsFeedFragment.class};
        String[] tags = {"listings", "customers", "network", "news"};
        for (int tab = 0; tab < tags.length; tab++) {
            tabs.setCurrentTabByTag(tags[tab]);
            // The tab switch only queues a child transaction, which is run here so that the new
            // tab fragment is attached before the check.
            shown(landing).getChildFragmentManager().executePendingTransactions();
            waitFor(() -> loaded(landing));
            assertEquals(tabScreens[tab], shown(landing).getChildFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        }

        // screens is indexed by drawer row; index 0 is null because row 0 is never clicked. Rows 2
        // to 5 are opened in order, then row 1 returns to HomeFragment.
        Class<?>[] screens = {null, HomeFragment.class, UserProfileFragment.class, ClosedCustomersFragment.class,
                InactivePropertyListingsFragment.class, AppointmentListFragment.class};
        for (int row = 2; row <= 5; row++) {
            drawerRow(landing, row);
            assertEquals(screens[row], shown(landing).getClass());
        }
        drawerRow(landing, 1);
        assertEquals(HomeFragment.class, shown(landing).getClass());

        // back pops the screens one by one; with one entry left it asks before leaving the app
        while (landing.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            landing.onBackPressed();
            waitFor(() -> loaded(landing));
        }
        // With one entry left, back shows InfoDialogsFragment instead of popping; pending
        // transactions are run so that the dialog is added before the lookup, and button1 confirms
        // the exit.
        landing.onBackPressed();
        landing.getSupportFragmentManager().executePendingTransactions();
        InfoDialogsFragment exit = dialog(landing, InfoDialogsFragment.class);
        assertEquals("Are you sure to exit Hashprop ?", ((TextView) exit.getView().findViewById(R.id.text)).getText().toString());
        exit.getView().findViewById(R.id.button1).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void drawerLogoutTellsTheServerAndWipesTheSession() {
        String token = logIn(signUp("logout"));
        LandingActivity landing = landing();
        // Drawer row 6 triggers logout. Afterwards the old token is posted to a feed endpoint, and
        // the test expects "3" as the RSVP status.
        drawerRow(landing, 6);
        assertLoggedOut(landing);
        assertEquals("3", post("/prop/broker/feeds2", token, "{}").getAsJsonObject("RSVP").get("status").getAsString());
    }

    @Test
    public void loginConflictOnAScreenLogsOut() {
        // The other account's id is stored before the profile page is built, so that the page
        // reads it when it opens.
        PropertyManagerApp.otherProfileId = signUp("other");
        String user = signUp("conflict");
        logIn(user);
        MainHolderActivity profile = page(MainHolderActivity.PROFILE_FRAGMENT);
        TextView connect = (TextView) profile.findViewById(R.id.broker_connect);
        waitFor(() -> "Connect".equals(connect.getText().toString()));
        // the same user logs in elsewhere, so the token stored here goes stale
        token(user);
        // The click sends a request with the stale token, and the test waits for the single-button
        // dialog titled "Login Conflicts !!". Its OK button must then lead to the same logout
        // checks as the drawer.
        connect.performClick();
        waitFor(() -> dialog(profile, SingleButtonCustomDialog.class) != null);
        SingleButtonCustomDialog conflict = dialog(profile, SingleButtonCustomDialog.class);
        assertEquals("Login Conflicts !!", ((TextView) conflict.getView().findViewById(R.id.titleTv)).getText().toString());
        conflict.getView().findViewById(R.id.okBtn).performClick();
        assertLoggedOut(profile);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheStore() {
        // The property raises the latest version code the backend reports and is cleared in
        // finally, so later tests see the default.
        System.setProperty("backend.latestVersionCode", "2");
        try {
            logIn(signUp("update"));
            LandingActivity landing = landing();
            waitFor(() -> dialog(landing, SingleButtonCustomDialog.class) != null);
            SingleButtonCustomDialog update = dialog(landing, SingleButtonCustomDialog.class);
            assertEquals("Update Available", ((TextView) update.getView().findViewById(R.id.titleTv)).getText().toString());
            update.getView().findViewById(R.id.okBtn).performClick();
            // OK must start an ACTION_VIEW intent for this package's market page, and the What's
            // new dialog must not also appear.
            Intent store = shadowOf(landing).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
            assertNull(whatsNew());
        } finally {
            System.clearProperty("backend.latestVersionCode");
        }
    }

    @Test
    public void anUpToDateAppShowsWhatsNewOnce() {
        logIn(signUp("current"));
        LandingActivity first = landing();
        // The first launch shows What's new and no update dialog. ShadowDialog.reset clears the
        // shown-dialog list, so the second launch is checked only against its own dialogs.
        waitFor(() -> whatsNew() != null);
        assertNull(dialog(first, SingleButtonCustomDialog.class));
        whatsNew().dismiss();
        ShadowDialog.reset();

        landing();
        long end = System.currentTimeMillis() + 1500; // time for the version check to answer
        waitFor(() -> System.currentTimeMillis() > end);
        // An absent dialog cannot be polled for, so the fixed wait above gives the second launch
        // time before the check.
        assertNull(whatsNew());
    }

    @Test
    public void badgeCountsUnseenNoticesAndRequestsAndRefreshesOnBroadcast() throws Exception {
        logIn(signUp("badge"));
        // Rows are written straight to the database: one seen notice, one unseen notice and one
        // broker request. The badge expects 2, the unseen notice plus the request, so seen notices
        // are excluded.
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        GeneralNotify seen = new GeneralNotify();
        seen.setIsSeen(true);
        db.getGeneralNotifyLongDao().create(seen);
        db.getGeneralNotifyLongDao().create(new GeneralNotify());
        db.getBrokerRequestLongDao().create(new BrokerRequest());
        LandingActivity landing = landing();
        TextView count = (TextView) landing.getSupportActionBar().getCustomView().findViewById(R.id.notificationCountTv);
        assertTrue(count.isShown());
        assertEquals("2", count.getText().toString());

        // A second request plus the UPDATE_NOTIFI_COUNT broadcast should raise the badge to 3; the
        // text view is looked up afresh on each poll.
        db.getBrokerRequestLongDao().create(new BrokerRequest());
        app.sendBroadcast(new Intent(LandingActivity.UPDATE_NOTIFI_COUNT));
        waitFor(() -> "3".equals(((TextView) landing.getSupportActionBar().getCustomView()
                .findViewById(R.id.notificationCountTv)).getText().toString()));
    }

    @Test
    public void aRecreatedScreenStillShowsTheOfflineBanner() {
        logIn(signUp("offline"));
        // The page opens on the user profile through the DISPLAY_PAGE extra and is recreated
        // before the network drops, so the banner check runs on the new instance.
        ActivityController<MainHolderActivity> page = Robolectric.buildActivity(MainHolderActivity.class,
                new Intent(app, MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE,
                        MainHolderActivity.USER_PROFILE_FRAGMENT)).setup();
        page.recreate(); // as a rotation does
        // Clearing the active network and then sending CONNECTIVITY_ACTION imitates going offline;
        // idling the main looper delivers the broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().findViewById(R.id.network_state_display).isShown());
    }

    @Test
    public void anUnknownCallerIsOfferedOnceAndClosingTheOfferLeavesNoScreen() {
        // The stub contacts provider knows a different number from the ringing one, so the caller
        // counts as unknown.
        CustomerTest.Contacts.known = "9000000009";
        Robolectric.setupContentProvider(CustomerTest.Contacts.class, ContactsContract.AUTHORITY);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "9845033333");
        // Android 9 and later send each call state twice: with the number, and without it
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts were sent while ringing, yet exactly one activity start is expected, so
        // the duplicate must not bring a second offer.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The offer intent is launched as MockActivity; cancelling its alert dialog must finish
        // the activity, leaving no screen behind.
        MockActivity offer = Robolectric.buildActivity(MockActivity.class, ask).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back, or a touch outside the dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.isFinishing());
    }
}
