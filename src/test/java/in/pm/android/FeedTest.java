/*
 * Drives the broker app's feed screens end to end under Robolectric. Each test signs users up and
 * posts broadcasts through the base class's helpers, then opens the landing screen, switches tabs
 * and reads adapter items to check what lists, filters, forms and detail screens show. The helpers
 * at the bottom share one pattern: act on a view, then idle or step the main looper so posted work
 * runs, and poll with waitFor while network replies arrive. The network tab's fragments are
 * reached through static getInstance methods, so a landing screen is closed before the next one
 * opens. Toasts, started intents and activity results are read from Robolectric shadows.
 */
package in.pm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import in.pm.android.adapter.MyBroadcastFeedsAdapter;
import in.pm.android.app.AddLocalitiesActivity;
import in.pm.android.app.ApplyFiltersActivity;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.NewsWebviewActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.fragment.BroadcastListFragment;
import in.pm.android.fragment.MyBroadcastFragment;
import in.pm.android.fragment.ShortlistedFeedFragment;
import in.pm.android.model.Broadcast;
import in.pm.android.model.RSSFeedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {

    @Test
    public void amountsThatAreNotPlainNumbersShowAsTheyCameInTheFeedAndTheDetails() {
        // The viewer logs in, while a second user, the seller, posts the items whose amounts are
        // free text rather than plain numbers.
        logIn(signUp("amounts"));
        String seller = token(signUp("seller"));
        // Rent and deposit such as "20,000 negotiable" and "2 months" must come back verbatim in
        // the row and in the details.
        post("/prop/broker/insertfeed2", seller, "{\"data\":{\"area\":\"Wakad\",\"city\":\"Pune\","
                + "\"rent\":\"20,000 negotiable\",\"deposit\":\"2 months\"}}");
        post("/prop/broker/insertfeed2", seller, "{\"data\":{\"area\":\"Baner\",\"city\":\"Pune\","
                + "\"price\":\"85 lakh\",\"ratePerSqft\":\"Rs 6000\"}}");
        ActivityController<LandingActivity> landing = open();
        ListView list = feedList(landing.get());
        // Baner was posted last and the feed lists newest first, so once Baner is on top the first
        // page has arrived, with the sale item at row 0 and the rental at row 1.
        waitFor(() -> "Baner".equals(top(list)));
        // A sale row shows only the price, while a rental row joins rent and deposit with " , ".
        assertEquals("Price : 85 lakh", ((TextView) row(list, 0).findViewById(R.id.priceTv)).getText().toString());
        assertEquals("Rent : 20,000 negotiable , Deposit : 2 months",
                ((TextView) row(list, 1).findViewById(R.id.priceTv)).getText().toString());
        MainHolderActivity details = openDetails(landing.get(), list, 0);
        // Joining the two fields with a slash checks both the price and the rate per square foot
        // in one assertion.
        assertEquals("85 lakh/Rs 6000", text(details, R.id.priceTv) + "/" + text(details, R.id.ratePerSqftTv));
        // The details screen puts rent and deposit into a single field, separated by " , ".
        assertEquals("20,000 negotiable , 2 months", text(openDetails(landing.get(), list, 1), R.id.rentDepositTv));
    }

    @Test
    public void filteredFeedKeepsItsResultsAtTheEndRefreshBringsBackTheFeedAndALateReplyIsDropped() {
        logIn(signUp("refresher"));
        String seller = token(signUp("seller"));
        // Only this item has the "JV/ Collaboration" property type, since broadcast() always posts
        // a Builder Floor, so filtering on that type leaves Aundh alone.
        post("/prop/broker/insertfeed2", seller, "{\"data\":{\"area\":\"Aundh\",\"city\":\"Pune\",\"propertyType\":\"JV/ Collaboration\"}}");
        broadcast(seller, "Kothrud", "Pune");
        ActivityController<LandingActivity> landing = open();
        ListView list = feedList(landing.get());
        waitFor(() -> "Kothrud".equals(top(list)));
        // openFilters returns the intent the landing screen started; building ApplyFiltersActivity
        // from it and feeding its result back with receiveResult stands in for the platform's
        // result round trip.
        Intent toFilters = openFilters(landing.get());
        ApplyFiltersActivity filters = Robolectric.buildActivity(ApplyFiltersActivity.class, toFilters).setup().get();
        filters.findViewById(R.id.propertyTypesLayout).performClick();
        choose("JV/ Collaboration");
        shadowOf(Looper.getMainLooper()).idle(); // runs the dialog's OK
        shadowOf(filters).clickMenuItem(R.id.action_apply);
        // Handing the filters screen's result intent back to the landing screen is what starts the
        // filtered request.
        shadowOf(landing.get()).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        waitFor(() -> "Aundh".equals(top(list)));
        scrollToEnd(list); // the server has no second page
        // Reaching the end of a filtered list with no further page shows a toast, but the one
        // result must stay, with the list still visible.
        waitFor(() -> ShadowToast.showedToast("No feeds found"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());

        ((BroadcastListFragment) BroadcastListFragment.getInstance()).onRefresh();
        // After the refresh the unfiltered feed returns, so Kothrud, the newest broadcast, is on
        // top again.
        waitFor(() -> "Kothrud".equals(top(list)));

        toFilters = openFilters(landing.get());
        filters = Robolectric.buildActivity(ApplyFiltersActivity.class, toFilters).setup().get();
        filters.findViewById(R.id.citiesLayout).performClick();
        choose("Kolkata");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(filters).clickMenuItem(R.id.action_apply);
        // Counting feed replies before the Kolkata filter is applied lets the wait below tell when
        // the filtered reply has come back.
        long replies = feedReplies();
        shadowOf(landing.get()).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        close(landing); // before the (empty) filtered page arrives
        // No assertion follows: the test checks only that the late reply, and a further 300 ms of
        // waiting, pass without an exception.
        waitFor(() -> feedReplies() > replies);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void filtersScreenChangesTheFiltersOnlyOnApplyAndUnchecksTheChoiceItHides() {
        // With the shared filters model cleared, the first screen starts from no saved filters, so
        // its apply is the only source of the expected values.
        PropertyManagerApp.filtersModel = null;
        ApplyFiltersActivity filters = Robolectric.buildActivity(ApplyFiltersActivity.class).setup().get();
        filters.findViewById(R.id.inventoryRb).performClick();
        filters.findViewById(R.id.residentialCb).performClick();
        // Applying stores Inventory and Residential in PropertyManagerApp.filtersModel.
        shadowOf(filters).clickMenuItem(R.id.action_apply);

        filters = Robolectric.buildActivity(ApplyFiltersActivity.class).setup().get();
        CheckBox buy = (CheckBox) filters.findViewById(R.id.buyCb);
        // Checking Buy under Requirement, then switching to Inventory and back, must leave Buy
        // visible but unchecked: the choice hidden by the switch is cleared.
        filters.findViewById(R.id.requirementRb).performClick();
        buy.performClick();
        filters.findViewById(R.id.inventoryRb).performClick();
        filters.findViewById(R.id.requirementRb).performClick();
        assertTrue(buy.isShown());
        assertFalse(buy.isChecked());
        filters.findViewById(R.id.commercialCb).performClick();
        // Leaving by back instead of apply must discard the Requirement, Buy and Commercial
        // changes, so the model still holds the first screen's values.
        filters.onBackPressed();
        assertEquals("[Inventory]/[Residential]", PropertyManagerApp.filtersModel.getPostingType() + "/"
                + PropertyManagerApp.filtersModel.getAccomodationType());
    }

    @Test
    public void broadcastFormShowsFacingAgainAndAsksForATypeOfTheNewBuildingType() {
        logIn(signUp("retyped"));
        // Opens MainHolderActivity straight on the add-broadcast form, the page the landing
        // screen's add button also asks for.
        Intent intent = new Intent(app, MainHolderActivity.class)
                .putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_NEW_TYPE_FRAGMENT);
        MainHolderActivity form = Robolectric.buildActivity(MainHolderActivity.class, intent).setup().get();
        form.findViewById(R.id.inventoryRb).performClick();
        form.findViewById(R.id.residentialRb).performClick();
        form.findViewById(R.id.rentRb).performClick();
        // Farm Land hides the facing field and Plot must show it again, so a type that hid the
        // field does not keep it hidden.
        select(form, R.id.propertyTypeSpinner, "Farm Land/ Farm House");
        assertFalse(form.findViewById(R.id.facingLayout).isShown());
        select(form, R.id.propertyTypeSpinner, "Plot");
        assertTrue(form.findViewById(R.id.facingLayout).isShown());
        // Switching to Commercial after picking Plot must drop that choice, so sending asks for a
        // property type again.
        form.findViewById(R.id.commercialRb).performClick();
        ((TextView) form.findViewById(R.id.locationActv)).setText("Whitefield");
        select(form, R.id.citySpinner, "Pune");
        form.findViewById(R.id.broadcastBtn).performClick();
        assertEquals("Select property type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketFeedShowsTheCacheThenTheServersPagesAndRefreshes() {
        logIn(signUp("feed"));
        String seller = token(signUp("seller"));
        // Twelve broadcasts are more than one page; the first page holds ten, newest first, so
        // Area 11 leads it.
        for (int i = 0; i < 12; i++) broadcast(seller, "Area " + i, "Pune");

        ActivityController<LandingActivity> first = open();
        ListView list = feedList(first.get());
        waitFor(() -> list.getCount() == 10 && "Area 11".equals(top(list)));
        // Scrolls to the end until the app toasts that there are no more, each round waiting for
        // either more rows or that toast; with twelve posts the second page adds two.
        while (!ShadowToast.showedToast("No latest feeds")) {
            int count = list.getCount();
            scrollToEnd(list);
            waitFor(() -> list.getCount() > count || ShadowToast.showedToast("No latest feeds"));
        }
        // Area 0 was posted first, so it is last, at index 11.
        assertEquals("Area 0", item(list, 11).getArea());
        int all = list.getCount();
        // The closed screen's list count is kept to compare with what the next screen shows from
        // its cache.
        close(first);

        broadcast(seller, "Area 12", "Pune");
        ActivityController<LandingActivity> again = open();
        ListView cached = feedList(again.get());
        // The reopened screen shows the cached list at once, before any reply, so its count and
        // top item match the earlier screen.
        assertEquals(all, cached.getCount());
        assertEquals("Area 11", item(cached, 0).getArea());
        // When the fresh first page arrives with Area 12 on top it replaces the cache rather than
        // adding to it, leaving ten rows.
        waitFor(() -> "Area 12".equals(top(cached)));
        assertEquals(10, cached.getCount());

        scrollToEnd(cached);
        waitFor(() -> cached.getCount() > 10);
        broadcast(seller, "Area 13", "Pune");
        ((BroadcastListFragment) BroadcastListFragment.getInstance()).onRefresh();
        // Refreshing after a second page was loaded brings back only the newest page of ten, with
        // Area 13 on top.
        waitFor(() -> "Area 13".equals(top(cached)));
        assertEquals(10, cached.getCount());
    }

    @Test
    public void filtersShowOnlyMatchingBroadcastsAndClearBringsBackTheFeed() {
        logIn(signUp("filter"));
        String sellerName = signUp("seller");
        String seller = token(sellerName);
        // One broadcast per city, so a Bangalore filter must drop the Mumbai one.
        broadcast(seller, "Koramangala", "Bangalore/Bengaluru");
        broadcast(seller, "Andheri West", "Mumbai/Bombay");
        ActivityController<LandingActivity> landing = open();
        ListView list = feedList(landing.get());
        waitFor(() -> "Andheri West".equals(top(list)));

        Intent toFilters = openFilters(landing.get());
        ApplyFiltersActivity filters = Robolectric.buildActivity(ApplyFiltersActivity.class, toFilters).setup().get();
        filters.findViewById(R.id.inventoryRb).performClick();
        filters.findViewById(R.id.residentialCb).performClick();
        filters.findViewById(R.id.rentCb).performClick();
        filters.findViewById(R.id.citiesLayout).performClick();
        choose("Bangalore/Bengaluru");
        filters.findViewById(R.id.propertyTypesLayout).performClick();
        choose("Builder Floor");
        filters.findViewById(R.id.localitiesLayout).performClick();
        // The localities picker is started for a result; the test builds it from that intent and
        // passes its result back to the filters screen by hand.
        Intent toLocalities = shadowOf(filters).getNextStartedActivity();
        AddLocalitiesActivity localities = Robolectric.buildActivity(AddLocalitiesActivity.class, toLocalities).setup().get();
        // Typing "Koram" and taking the first suggestion adds Koramangala as a locality.
        pickSuggestion((AutoCompleteTextView) localities.findViewById(R.id.addLocalityActv), "Koram");
        shadowOf(localities).clickMenuItem(R.id.action_done);
        shadowOf(filters).receiveResult(toLocalities, Activity.RESULT_OK, shadowOf(localities).getResultIntent());
        assertTrue(text(filters, R.id.localitiesTv).startsWith("Koramangala"));
        shadowOf(filters).clickMenuItem(R.id.action_apply);
        // Applying finishes the filters screen, whose result intent then carries the chosen
        // filters to the landing screen.
        assertTrue(filters.isFinishing());
        shadowOf(landing.get()).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());

        waitFor(() -> "Koramangala".equals(top(list)));
        // Every filtered row must be a Koramangala area in Bangalore, and at least one must be the
        // seller's, so the filter keeps other brokers' posts.
        boolean sellers = false;
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(item(list, i).getArea().startsWith("Koramangala"));
            assertEquals("Bangalore/Bengaluru", item(list, i).getCity());
            sellers |= sellerName.equals(item(list, i).getUsername());
        }
        assertTrue(sellers);

        toFilters = openFilters(landing.get());
        filters = Robolectric.buildActivity(ApplyFiltersActivity.class, toFilters).setup().get();
        // The filters screen opens showing the city chosen on the last visit, so chosen filters
        // persist between visits.
        assertTrue(text(filters, R.id.selectedCitiesTv).startsWith("Bangalore/Bengaluru"));
        // Clear finishes the screen; the landing screen then gets a cancelled result with no data
        // and must show the unfiltered feed at once, without waiting for a reply.
        shadowOf(filters).clickMenuItem(R.id.action_clear);
        assertTrue(filters.isFinishing());
        shadowOf(landing.get()).receiveResult(toFilters, Activity.RESULT_CANCELED, null);
        assertEquals("Andheri West", item(list, 0).getArea());
        // The restored list holds more than the two broadcasts: its third item has the type
        // "joined".
        assertEquals("joined", item(list, 2).getType());
    }

    @Test
    public void postedBroadcastReachesTheFeedAndMyFeeds() {
        String me = signUp("poster");
        logIn(me);
        ActivityController<LandingActivity> landing = open();
        feedList(landing.get());
        // The add button on the feed page starts MainHolderActivity on the add-broadcast page.
        BroadcastListFragment.getInstance().getView().findViewById(R.id.addBroadcastIv).performClick();
        Intent toForm = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(MainHolderActivity.ADD_NEW_TYPE_FRAGMENT, toForm.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        MainHolderActivity form = Robolectric.buildActivity(MainHolderActivity.class, toForm).setup().get();
        form.findViewById(R.id.requirementRb).performClick();
        form.findViewById(R.id.residentialRb).performClick();
        form.findViewById(R.id.saleRb).performClick();
        // Under Requirement the sale option is labelled Buy.
        assertEquals("Buy", text(form, R.id.saleRb));
        select(form, R.id.propertyTypeSpinner, "Independent House");
        // An Independent House has no floor number field but does ask for a price.
        assertFalse(form.findViewById(R.id.floorNoLayout).isShown());
        assertTrue(form.findViewById(R.id.priceLayout).isShown());
        pickSuggestion((AutoCompleteTextView) form.findViewById(R.id.locationActv), "Indira");
        select(form, R.id.citySpinner, "Bangalore/Bengaluru");
        select(form, R.id.facing_type_spinner, "East");
        form.findViewById(R.id.threeBhkRb).performClick();
        ((EditText) form.findViewById(R.id.priceEt)).setText("9500000");
        form.findViewById(R.id.broadcastBtn).performClick();
        // Sending succeeds once the form finishes itself; the landing screen is then reopened to
        // read the feed afresh.
        waitFor(form::isFinishing);
        close(landing);

        landing = open();
        ListView feed = feedList(landing.get());
        waitFor(() -> top(feed).startsWith("Indiranagar"));
        Broadcast posted = item(feed, 0);
        assertEquals(me, posted.getUsername());
        assertEquals("Broker " + me, posted.getName());
        // Joining six fields into one string lets a single assertion report every field that
        // differs.
        assertEquals("Requirement/Buy/Independent House/3/East/9500000", posted.getPostingType() + "/"
                + posted.getBusinessType() + "/" + posted.getPropertyType() + "/" + posted.getBhk() + "/"
                + posted.getFacing() + "/" + posted.getPrice());
        // My Feeds sits in the same pager and loads on its own; its single row must be the same
        // post, matched by area and time.
        ListView mine = (ListView) MyBroadcastFragment.getInstance().getView().findViewById(R.id.broadcastLv);
        waitFor(() -> mine.getCount() == 1);
        assertEquals(posted.getArea() + posted.getTime(), item(mine, 0).getArea() + item(mine, 0).getTime());
    }

    @Test
    public void broadcastFormRefusesEachMissingRequiredField() {
        logIn(signUp("refused"));
        Intent intent = new Intent(app, MainHolderActivity.class)
                .putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_NEW_TYPE_FRAGMENT);
        MainHolderActivity form = Robolectric.buildActivity(MainHolderActivity.class, intent).setup().get();
        View send = form.findViewById(R.id.broadcastBtn);
        // Each click of send reports the first missing field in this order: what the post is for,
        // building type, business type, location, property type, city; each step fills exactly the
        // field the last message named.
        send.performClick();
        assertEquals("Select what u want to add for", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.inventoryRb).performClick();
        send.performClick();
        assertEquals("Select building type", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.commercialRb).performClick();
        send.performClick();
        assertEquals("Select business type", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rentRb).performClick();
        send.performClick();
        // A missing location is set as an error on the field itself rather than shown as a toast.
        assertEquals("Select location", ((TextView) form.findViewById(R.id.locationActv)).getError().toString());
        ((TextView) form.findViewById(R.id.locationActv)).setText("Whitefield");
        send.performClick();
        assertEquals("Select property type", ShadowToast.getTextOfLatestToast());
        select(form, R.id.propertyTypeSpinner, "Office Space");
        send.performClick();
        assertEquals("Select city", ShadowToast.getTextOfLatestToast());
        // Idling runs any work queued by the last click; the form must still be open, since no
        // city was chosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
    }

    @Test
    public void detailsOfAnotherBrokersBroadcastOfferChatConnectAndCallButNotOfOnesOwn() {
        String me = signUp("viewer");
        String myToken = logIn(me);
        String sellerName = signUp("seller");
        // The viewer's own broadcast is posted last, so it is row 0 and the seller's is row 1.
        broadcast(token(sellerName), "Hebbal", "Bangalore/Bengaluru");
        broadcast(myToken, "Jayanagar", "Bangalore/Bengaluru");
        ActivityController<LandingActivity> landing = open();
        ListView list = feedList(landing.get());
        waitFor(() -> "Jayanagar".equals(top(list)));

        MainHolderActivity details = openDetails(landing.get(), list, 1);
        assertEquals("Location : Hebbal", text(details, R.id.areaTv));
        assertEquals("Name : Broker " + sellerName, text(details, R.id.nameTv));
        // Another broker's broadcast shows the bar with chat, connect and call.
        assertTrue(details.findViewById(R.id.chatLayout).isShown());
        details.findViewById(R.id.agentChatBtn).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(StartConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is addressed by the seller's user name in the "friendId" extra.
        assertEquals(sellerName, chat.getStringExtra("friendId"));
        details.findViewById(R.id.agentConnectBtn).performClick();
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(MainHolderActivity.PROFILE_FRAGMENT, profile.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        // Connect opens the profile page and records whose profile to show in
        // PropertyManagerApp.otherProfileId.
        assertEquals(sellerName, PropertyManagerApp.otherProfileId);
        details.findViewById(R.id.agentCalltBtn).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Call dials the phone number held by the list item, through ACTION_CALL with a tel: URI.
        assertEquals("tel:" + item(list, 1).getPhone(), call.getDataString());

        MainHolderActivity own = openDetails(landing.get(), list, 0);
        assertEquals("Location : Jayanagar", text(own, R.id.areaTv));
        // For one's own broadcast that bar is hidden.
        assertFalse(own.findViewById(R.id.chatLayout).isShown());
    }

    @Test
    public void thumbsUpShortlistsOnTheServerAndTheShortlistedTabListsIt() {
        logIn(signUp("shortlister"));
        broadcast(token(signUp("seller")), "Malleshwaram", "Bangalore/Bengaluru");
        ActivityController<LandingActivity> landing = open();
        ListView list = feedList(landing.get());
        waitFor(() -> "Malleshwaram".equals(top(list)));
        String feedId = item(list, 0).getFeedid();
        // Ticking the row's checkbox shortlists the item and toasts at once.
        row(list, 0).findViewById(R.id.shortListFeedCb).performClick();
        assertEquals("Added to shortlists", ShadowToast.getTextOfLatestToast());

        // Page 2 of the pager is the shortlisted tab, whose fragment gets its view only after the
        // page is selected, hence the wait.
        pager(landing.get()).setCurrentItem(2);
        waitFor(() -> ShortlistedFeedFragment.getInstance().getView() != null);
        ListView shortlisted = (ListView) ShortlistedFeedFragment.getInstance().getView().findViewById(R.id.broadcastLv);
        waitFor(() -> shortlisted.getCount() == 1);
        assertEquals(feedId, item(shortlisted, 0).getFeedid());
        assertTrue(item(shortlisted, 0).isShortlisted());

        // Unticking from the shortlisted tab removes the item, and its row leaves that list.
        row(shortlisted, 0).findViewById(R.id.shortListFeedCb).performClick();
        assertEquals("Removed from shortlists", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shortlisted.getCount() == 0);
    }

    @Test
    public void myFeedsListOnlyTheUsersOwnBroadcastsPageByPage() {
        String me = signUp("mine");
        String myToken = logIn(me);
        // Only "HSR Layout 0" is the user's own, so My Feeds shows one row though the market feed
        // has two.
        broadcast(myToken, "HSR Layout 0", "Bangalore/Bengaluru");
        broadcast(token(signUp("seller")), "BTM Layout", "Bangalore/Bengaluru");
        ActivityController<LandingActivity> first = open();
        ListView mine = myFeeds(first.get());
        waitFor(() -> mine.getCount() == 1);
        assertEquals(me, item(mine, 0).getUsername());
        // Own rows have no chat bar.
        assertFalse(row(mine, 0).findViewById(R.id.chatLayout).isShown());
        scrollToEnd(mine); // the server has no more
        // Ten more own posts are added after the end was reached, so the next load must start from
        // the first page rather than stop at the old end.
        for (int i = 1; i <= 10; i++) broadcast(myToken, "HSR Layout " + i, "Bangalore/Bengaluru");
        // The instance is kept to prove the page's new view is built on the same fragment.
        Fragment shared = MyBroadcastFragment.getInstance();
        tab(first.get(), "news"); // the page's view is made again on the same instance

        ListView more = myFeeds(first.get());
        assertSame(shared, MyBroadcastFragment.getInstance());
        // The re-made view loads the first page again, ten rows newest first; scrolling then
        // fetches the eleventh, the oldest post.
        waitFor(() -> more.getCount() == 10);
        assertEquals("HSR Layout 10", item(more, 0).getArea());
        scrollToEnd(more);
        waitFor(() -> more.getCount() == 11);
        assertEquals("HSR Layout 0", item(more, 10).getArea());
    }

    @Test
    public void newsTabShowsPagesOpensLinksAndSearchesByKeywords() {
        logIn(signUp("reader"));
        ActivityController<LandingActivity> landing = open();
        Fragment news = tab(landing.get(), "news");
        ListView list = (ListView) news.getView().findViewById(R.id.newsFeedLv);
        // The first page holds ten news items and the second adds two, twelve in all.
        waitFor(() -> list.getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 12);
        RSSFeedData first = (RSSFeedData) list.getAdapter().getItem(0);
        close(landing);

        landing = open();
        news = tab(landing.get(), "news");
        ListView cached = (ListView) news.getView().findViewById(R.id.newsFeedLv);
        // Reopened, the tab shows all twelve cached items, then the fresh first page replaces them
        // with ten.
        assertEquals(12, cached.getCount());
        waitFor(() -> cached.getCount() == 10);

        news.getView().findViewById(R.id.actionSearch).performClick();
        ((EditText) news.getView().findViewById(R.id.searchEt)).setText("metro, loan");
        // Searches for either comma-separated word; the results must be fewer than a full page but
        // not empty.
        news.getView().findViewById(R.id.searchTv).performClick();
        waitFor(() -> cached.getCount() < 10 && cached.getCount() > 0);
        // Each result must contain one of the words in its title or description, ignoring case.
        for (int i = 0; i < cached.getCount(); i++) {
            RSSFeedData item = (RSSFeedData) cached.getAdapter().getItem(i);
            String text = (item.getTitle() + item.getDescription()).toLowerCase();
            assertTrue(text.contains("metro") || text.contains("loan"));
        }
        // Tapping the search action again closes the search, brings back the ten-item feed and
        // hides the search bar.
        news.getView().findViewById(R.id.actionSearch).performClick();
        assertEquals(10, cached.getCount());
        assertFalse(news.getView().findViewById(R.id.searchLayout).isShown());

        // Tapping the first item opens the web screen with its link in the "url" extra, and that
        // screen loads the link into its WebView.
        shadowOf(cached).performItemClick(0);
        Intent web = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(first.getLink(), web.getStringExtra("url"));
        NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class, web).setup().get();
        assertEquals(first.getLink(), shadowOf((WebView) page.findViewById(R.id.newsWebView)).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** Starts the app's home screen; the network tab's pages are shared instances, so each is closed after use. */
    private ActivityController<LandingActivity> open() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(LandingActivity.class).setup();
    }

    private void close(ActivityController<LandingActivity> landing) {
        // Runs the rest of the lifecycle in order, so the screen's pause, stop and destroy code
        // runs as on a device.
        landing.pause().stop().destroy();
    }

    /** Another broker's (or one's own earlier) broadcast, posted as the app posts it. */
    private static void broadcast(String token, String area, String city) {
        // The JSON is built by concatenation with no escaping, so area and city must not contain
        // quotes; every broadcast made here is a residential Builder Floor for rent.
        post("/prop/broker/insertfeed2", token, "{\"data\":{\"area\":\"" + area + "\",\"city\":\"" + city
                + "\",\"postingType\":\"Inventory\",\"accomodationType\":\"Residential\",\"businessType\":\"Rent\","
                + "\"propertyType\":\"Builder Floor\",\"rent\":\"20000\",\"deposit\":\"100000\"}}");
    }

    /** Market feed replies so far, as Retrofit logs them. */
    private static long feedReplies() {
        // Counts Retrofit log lines that open a reply ("<--- HTTP") for a URL containing "feeds2",
        // so comparing the count before and after an action tells whether a market feed reply
        // arrived.
        return ShadowLog.getLogsForTag("Retrofit").stream().filter(l -> l.msg.startsWith("<--- HTTP") && l.msg.contains("feeds2")).count();
    }

    private static Broadcast item(ListView list, int i) {
        // The cast holds for lists whose adapter serves Broadcast items, which covers the feed, My
        // Feeds and shortlisted lists.
        return (Broadcast) list.getAdapter().getItem(i);
    }

    private static String top(ListView list) {
        // Returns the empty string while the list is empty, so conditions like
        // "Kothrud".equals(top(list)) stay false instead of throwing.
        return list.getCount() == 0 ? "" : item(list, 0).getArea();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment tab(LandingActivity landing, String tag) {
        // The home fragment is added to the container asynchronously, so it is waited for before
        // its tab host is used.
        waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        Fragment home = landing.getSupportFragmentManager().findFragmentById(R.id.container);
        ((FragmentTabHost) home.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Runs one task at a time, so that the tab shows before its first request is even sent.
        Fragment page = tag.equals("network") ? BroadcastListFragment.getInstance() : null;
        // Loops until the tab's fragment has a view and, for the network tab, until
        // BroadcastListFragment's shared instance has one too; 500 tasks at most, so a tab that
        // never shows ends the loop instead of hanging.
        for (int i = 0; i < 500 && (home.getChildFragmentManager().findFragmentByTag(tag) == null
                || home.getChildFragmentManager().findFragmentByTag(tag).getView() == null
                || page != null && page.getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return home.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The Network tab's market feed, as soon as it shows (before the server answers). */
    private ListView feedList(LandingActivity landing) {
        tab(landing, "network");
        // Reads the list from the static instance, whose view tab() has already waited for; no
        // data is awaited.
        return (ListView) BroadcastListFragment.getInstance().getView().findViewById(R.id.broadcastLv);
    }

    private ListView myFeeds(LandingActivity landing) {
        // Page 1 of the network tab's pager is My Feeds; the list is returned before any reply
        // fills it.
        pager(landing).setCurrentItem(1);
        return (ListView) MyBroadcastFragment.getInstance().getView().findViewById(R.id.broadcastLv);
    }

    private ViewPager pager(LandingActivity landing) {
        // Going through tab() with "network" first makes sure the pager's fragment and view exist.
        return (ViewPager) tab(landing, "network").getView().findViewById(R.id.pager);
    }

    /** The user flings to the end of the list and it comes to rest there. */
    private static void scrollToEnd(ListView list) {
        // setSelection alone does not notify the scroll listener, so after idling lays the rows
        // out, the listener is told the scroll came to rest, which is what the lists' paging
        // reacts to.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the child views; children are indexed from the first visible row,
        // so with row 3 first visible, position 5 is child 2.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Intent openFilters(LandingActivity landing) {
        // Clicks the feed's filters button and checks that it started ApplyFiltersActivity,
        // returning the intent for the caller to build that screen.
        BroadcastListFragment.getInstance().getView().findViewById(R.id.applyFiltersBtn).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(ApplyFiltersActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MainHolderActivity openDetails(LandingActivity landing, ListView list, int position) {
        // The click must start MainHolderActivity on the details page; the activity is then built
        // from that very intent.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainHolderActivity.BROADCAST_DETAILS_FRAGMENT, intent.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        return Robolectric.buildActivity(MainHolderActivity.class, intent).setup().get();
    }

    /** Ticks one item of the latest multiple-choice dialog and confirms it. */
    private static void choose(String label) {
        // Works on the dialog opened by the click just before; every item whose text matches is
        // ticked, then OK confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) shadowOf(items).performItemClick(i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void select(Activity activity, int spinnerId, String label) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // Selects every position whose label matches, so the last match wins; idling then delivers
        // the spinner's selection, which the form reacts to.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a place field and picks the first suggestion from its drop-down. */
    private static void pickSuggestion(AutoCompleteTextView field, String typed) {
        // Waits for suggestions to reach the adapter before opening the drop-down; its rows are
        // laid out before the first is clicked, and idling runs the work that click queues.
        field.requestFocus();
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown(); // as the focused field does on a device, whose window has focus
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsSearchPagesOnItsOwnAndOverlappingFeedRepliesKeepTheirPages() {
        logIn(signUp("pages"));
        ActivityController<LandingActivity> landing = open();
        Fragment news = tab(landing.get(), "news");
        ListView list = (ListView) news.getView().findViewById(R.id.newsFeedLv);
        waitFor(() -> list.getCount() == 10);
        news.getView().findViewById(R.id.actionSearch).performClick();
        ((EditText) news.getView().findViewById(R.id.searchEt)).setText("e"); // in every item
        // The search shows a progress dialog; its closing marks that the search reply has been
        // handled.
        news.getView().findViewById(R.id.searchTv).performClick();
        Dialog searching = ShadowDialog.getLatestDialog();
        waitFor(() -> !searching.isShowing());
        // With "e" in every item, scrolling fetches the search's own second page, twelve in all.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 12);
        // Closing the search brings back the plain feed's first ten, not the search's twelve, and
        // the plain feed then pages to twelve on its own.
        news.getView().findViewById(R.id.actionSearch).performClick();
        assertEquals(10, list.getCount());
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 12);

        // The user pulls to refresh, then flings to the end while the first page is on its way.
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh listener is read from SwipeRefreshLayout's private mListener field so the
        // refresh can be started directly, without a swipe gesture.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) news.getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The end-of-list event arrives while the refresh's first page is still pending, so two
        // replies overlap.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Whatever order the replies come in, the list must end with at most twelve rows, one
        // feed's worth, with no page added twice.
        waitFor(() -> !refresh.isRefreshing() && list.getCount() <= 12);
    }

    @Test
    public void repliesThatArriveAfterTheScreensAreGoneShowNothing() {
        String me = signUp("gone");
        String myToken = logIn(me);
        ActivityController<LandingActivity> landing = open();
        Fragment news = tab(landing.get(), "news");
        waitFor(() -> ((ListView) news.getView().findViewById(R.id.newsFeedLv)).getCount() == 10);
        news.getView().findViewById(R.id.actionSearch).performClick();
        ((EditText) news.getView().findViewById(R.id.searchEt)).setText("no such word");
        // The landing screen closes while the search is pending; the wait ends once its dialog is
        // gone, and nothing may fail when the reply comes.
        news.getView().findViewById(R.id.searchTv).performClick();
        Dialog searching = ShadowDialog.getLatestDialog();
        close(landing); // before the search's reply, which finds no news
        waitFor(() -> !searching.isShowing());

        broadcast(myToken, "Domlur", "Bangalore/Bengaluru");
        landing = open();
        ListView feed = feedList(landing.get());
        waitFor(() -> "Domlur".equals(top(feed)));
        // Shortlists through the server directly, so the shortlisted tab holds one item without
        // using the checkbox.
        post("/prop/broker/isShortlist", myToken, "{\"feedId\":\"" + item(feed, 0).getFeedid() + "\",\"isShortlisted\":true}");
        ListView mine = myFeeds(landing.get());
        pager(landing.get()).setCurrentItem(2);
        Fragment shortlisted = ShortlistedFeedFragment.getInstance();
        Fragment myFeeds = MyBroadcastFragment.getInstance();
        ListView liked = (ListView) shortlisted.getView().findViewById(R.id.broadcastLv);
        waitFor(() -> mine.getCount() == 1 && liked.getCount() == 1);
        token(me); // logged in on another phone
        // Both lists ask for more just before the screen closes, so their replies come after the
        // fragments are destroyed.
        scrollToEnd(mine);
        scrollToEnd(liked);
        close(landing);
        // The late replies are handled here and must show nothing nor fail.
        repliesRun();
        // After the close, getInstance no longer returns the destroyed fragments.
        assertNotSame(shortlisted, ShortlistedFeedFragment.getInstance());
        assertNotSame(myFeeds, MyBroadcastFragment.getInstance());
    }

    @Test
    public void myFeedsRowWithoutAPictureShowsThePlaceholderNotThePreviousOne() {
        Broadcast pictured = new Broadcast();
        pictured.setType("joined");
        // A file URI to the launcher icon gives the first row a real picture to load, with no
        // network.
        pictured.setPpic("file://" + new java.io.File("src/main/res/mipmap/ic_launcher.png").getAbsolutePath());
        Broadcast plain = new Broadcast();
        plain.setType("joined");
        MyBroadcastFeedsAdapter adapter = new MyBroadcastFeedsAdapter(app, java.util.Arrays.asList(pictured, plain), null);
        View row = adapter.getView(0, null, null);
        ImageView pic = (ImageView) row.findViewById(R.id.agentPic);
        // Polls until the loaded picture has replaced the placeholder in the first row's image
        // view.
        waitFor(() -> {
            SystemClock.sleep(300); // Picasso hands its loads over in batches, after a delay
            return shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.profile;
        });
        // Reusing the same row view for an item with no picture must reset it to the profile
        // placeholder rather than keep the first row's image.
        adapter.getView(1, row, null);
        assertEquals(R.drawable.profile, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }
}
