/*
 * Shows a paged feed of broadcasts in a list, fetched ten at a time from a remote service and
 * cached in a local ORMLite table. Unfiltered pages are written to that table, and the list is
 * then redrawn from it, ordered by feed id. Filtered pages are shown straight from memory and
 * never stored; they are driven by the shared filters model and the host activity's filter
 * callback. Opening the view, pulling to refresh, scrolling to the end and applying filters all
 * call getBroadcastFeed, whose callback either stores rows through setModelValues or falls back to
 * loadFromDb. A shared-preferences flag, set when a reply has no feeds, stops further paging until
 * a refresh or a new filter clears it.
 */
package in.pm.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.BroadcastListAdapter;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.ApplyFiltersActivity;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Broadcast;
import in.pm.android.model.FetchBroadcastData;
import in.pm.android.model.FetchBroadcastResponse;
import in.pm.android.model.ForgotPwdOtpRSVP;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class BroadcastListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BroadcastListAdapter.UpdateShortlistListener, LandingActivity.applyFilterListener {
    private static final String TAG = BroadcastListFragment.class.getSimpleName();
    private ListView broadcastListView;
    private TextView noBroadcastsTv;
    private ImageView addBroadcastIv, applyFiltersBtn;
    /**
     * Staging list for one unfiltered page: rows are added here, written to the table, then the
     * list is cleared, so it never holds more than the page being saved.
     */
    private List<Broadcast> broadcastList = new ArrayList<>();
    /**
     * What the list shows in unfiltered mode, replaced by each loadFromDb query, and the list that
     * unfiltered item clicks index by position.
     */
    private List<Broadcast> databaseBroadcastList = new ArrayList<>();
    /**
     * Filtered results gathered across pages; each new filtered page is appended and the whole
     * list is handed to the adapter again.
     */
    private List<Broadcast> filterResultsList = new ArrayList<>();
    /**
     * Single shared instance handed out by getInstance; it is static, so it outlives any one
     * activity.
     */
    private static Fragment fragment;
    private BroadcastListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code that pairs the filters screen launched in onClick with onActivityResult.
     */
    public static int APPLY_FILTERS_CODE = 9388;
    private ProgressDialog filtersDialog;
    private Context context;
    private Tracker mTracker;
    /**
     * Row offset of the next unfiltered page; it grows by 10 per scroll, matching the limit of 10
     * sent in each request.
     */
    private int offset;
    /**
     * Local copy of the end-of-feed flag; the scroll handler rereads the preference before paging,
     * because the network callback only writes the preference.
     */
    private boolean stopLoadingBcFeed;
    private int savedEndFeedId;
    private RoomysDatabaseHelper databaseHelper;
    private Dao<Broadcast, Long> broadcastLongDao;
    private SharedPreferences broadcastFeedPreferences;
    /**
     * Offset of the next filtered page, kept apart from offset so that filtering does not disturb
     * unfiltered paging; applyFilterCallback and an empty filters model reset it to 0.
     */
    private int filterOffset;
    private int firstTimeOffset = 0;
    private boolean isFiltersApplied = false;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new BroadcastListFragment();
        }
        return fragment;
    }

    /**
     * Builds the view, wires listeners and the cache, and shows cached rows at once. It then posts
     * a fetch of the first unfiltered page, so fresh data replaces the cache once the layout is
     * ready.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so that preferences and logout can still be reached from network callbacks, which
        // run after this method returns.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_broadcast_list, container, false);
        PropertyManagerApp application = (PropertyManagerApp) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Clearing the shared filters model makes every request from this new view unfiltered
        // until a filter is applied again.
        PropertyManagerApp.filtersModel = null;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        broadcastListView = (ListView) view.findViewById(R.id.broadcastLv);
        addBroadcastIv = (ImageView) view.findViewById(R.id.addBroadcastIv);
        noBroadcastsTv = (TextView) view.findViewById(R.id.emptyTv);
        applyFiltersBtn = (ImageView) view.findViewById(R.id.applyFiltersBtn);
        // The adapter starts on broadcastList, but loadFromDb and filtered results later swap in
        // other lists through swapItems.
        adapter = new BroadcastListAdapter(getActivity(), broadcastList, BroadcastListFragment.this);
        ((LandingActivity) getActivity()).setApplyFilterCallback(BroadcastListFragment.this);
        broadcastListView.setAdapter(adapter);
        broadcastListView.setOnItemClickListener(BroadcastListFragment.this);
        applyFiltersBtn.setOnClickListener(BroadcastListFragment.this);
        // The empty view appears whenever the adapter holds no rows, for example before the first
        // cached or fetched page arrives.
        broadcastListView.setEmptyView(noBroadcastsTv);
        addBroadcastIv.setOnClickListener(BroadcastListFragment.this);
        filtersDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Applying filters...");
        swipeRefreshLayout.setOnRefreshListener(BroadcastListFragment.this);
        // The helper opened here is closed in onDestroy; the DAO below depends on it staying open
        // while the fragment lives.
        databaseHelper = new RoomysDatabaseHelper(getActivity());
        broadcastLongDao = databaseHelper.getBroadcastLongDao();
        // This file holds the saved page offset, the end-of-feed flag and the end feed id.
        broadcastFeedPreferences = context.getSharedPreferences("broadcastFeedPreferences", Context.MODE_PRIVATE);
        // This stored offset is overwritten with 0 by the posted refresh below, so a new view
        // always starts paging from the first page.
        offset = broadcastFeedPreferences.getInt("bcfeedcount", 0);
        stopLoadingBcFeed = broadcastFeedPreferences.getBoolean("stopLoadingBcFeed", false);
        savedEndFeedId = broadcastFeedPreferences.getInt("endFeedId", 0);

        // Filling the list from the cache first means something shows even if the network request
        // fails or is slow.
        loadFromDb();
        // Posting defers the work until the layout has run; setRefreshing(true) called directly in
        // onCreateView might not show the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                filterResultsList.clear();
                noBroadcastsTv.setVisibility(View.GONE);
                broadcastList.clear();
                broadcastFeedPreferences.edit().putBoolean("stopLoadingBcFeed", false).apply();
                // Resets both the end flag and the offset, so the scroll handler pages from 0
                // again after this first fetch.
                offset = 0;
                isFiltersApplied = false;
                getBroadcastFeed(offset);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        broadcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page is requested only once scrolling stops with the last row visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // True once the last adapter row is at least partly on screen; for example,
                    // with 10 rows, position 9 visible gives 9 >= 9.
                    if (broadcastListView.getLastVisiblePosition() >= broadcastListView.getCount() - 1) {
                        // Reads the preference and not the field, because success writes only the
                        // preference when a page comes back empty.
                        stopLoadingBcFeed = broadcastFeedPreferences.getBoolean("stopLoadingBcFeed", false);
                        if (!stopLoadingBcFeed) {
                            if (isFiltersApplied) {
                                // Filtered and unfiltered paging move separate counters: after two
                                // scrolls in filtered mode filterOffset is 20, while offset stays
                                // where unfiltered paging left it.
                                filterOffset = filterOffset + 10;
                                getBroadcastFeed(filterOffset);
                            } else {
                                offset = offset + 10;
                                getBroadcastFeed(offset);
                            }
                        }

                        //scrolled to last
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the first row is at the top, so a downward
                // drag mid-list scrolls instead of reloading. This also turns it back on after the
                // empty-reply branch disables it.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        GeneralUtil.sendScreenImageName(mTracker, BroadcastListFragment.class.getSimpleName());
        return view;
    }


    /**
     * Sends one page request of up to 10 feeds starting at broadcastOffset. The current filters go
     * in the body, and the reply is handled asynchronously on the callback.
     */
    private void getBroadcastFeed(int broadcastOffset) {
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject jsonObject = new JSONObject();
        JSONObject filterObj = new JSONObject();
        Gson gson = new Gson();
        // The filters model is serialised with Gson and reparsed into a JSONObject so that it
        // nests inside the request body; if parsing fails, an empty filters object is sent.
        if (PropertyManagerApp.filtersModel != null) {
            String filtersModel = gson.toJson(PropertyManagerApp.filtersModel);
            try {
                filterObj = new JSONObject(filtersModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no filters model, any filtered state left over is dropped, so this request and
            // its reply are handled as unfiltered.
            isFiltersApplied = false;
            filterOffset = 0;
            filterResultsList.clear();
            adapter.notifyDataSetChanged();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        // The mobile id comes from a separate preference file and defaults to an empty string when
        // it is absent.
        String mobileId = sharedPreferences.getString("mobile_id", "");
        // Remember how far the unfiltered feed has been paged
        if (!isFiltersApplied) {
            // A zero offset leaves the stored count unchanged, and filtered offsets are never
            // stored, so the preference tracks only how deep unfiltered scrolling went.
            if (broadcastOffset != 0) {
                broadcastFeedPreferences.edit().putInt("bcfeedcount", broadcastOffset).apply();
            }
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The request carries the device's local time, formatted like 05/03/2020 14:07:09, on a
        // 24-hour clock.
        String formattedDate = df.format(c.getTime());
        try {
            // Offset and limit are sent as strings, not numbers.
            jsonObject.put("offset", String.valueOf(broadcastOffset));
            jsonObject.put("limit", "10");
            jsonObject.put("mobileId", mobileId);
            jsonObject.put("dateTime", formattedDate);
            jsonObject.put("filters", filterObj);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();

            try {
                // The body is sent as raw UTF-8 JSON bytes with an application/json type, not as
                // form fields.
                TypedInput in = new TypedByteArray("application/json", jsonObject.toString().getBytes("UTF-8"));

                // The call is asynchronous; the callbacks below run later, which is why they check
                // for a detached fragment.
                brokerNetworkApiService.getBroadcasts(PropertyManagerApp.token, in, new Callback<FetchBroadcastResponse>() {
                    @Override
                    public void success(FetchBroadcastResponse broadcastData, Response response) {
                        // As in failure below, a reply that arrives after the fragment is
                        // detached has no activity to show it in.
                        if (getActivity() == null) return;
                        // The spinner and the filters dialog are closed first, because every
                        // branch below ends the request.
                        swipeRefreshLayout.setRefreshing(false);
                        if (filtersDialog != null && filtersDialog.isShowing()) {
                            filtersDialog.dismiss();
                        }

                        if (broadcastData != null) {
                            // A reply without data is a status reply, and its RSVP status picks
                            // the branch: "2" means no feeds and "3" means a login conflict. Any
                            // other status, or a missing RSVP, leaves the screen unchanged.
                            if (broadcastData.getData() == null) {
                                ForgotPwdOtpRSVP rsvp = broadcastData.getRSVP();
                                if (rsvp != null) {
                                    String status = rsvp.getStatus();
                                    if (status != null) {
                                        if (status.equals("2")) {
                                            //No feeds found
                                            if (isFiltersApplied) {
                                                Toast.makeText(getActivity(), "No feeds found", Toast.LENGTH_SHORT).show();
                                                // A later page marks the end of the filtered
                                                // results shown so far, which stay.
                                                if (filterOffset > 0) {
                                                    broadcastFeedPreferences.edit().putBoolean("stopLoadingBcFeed", true).apply();
                                                } else {
                                                    // An empty first filtered page hides the list and
                                                    // shows the empty text, so no unfiltered rows remain
                                                    // visible under an active filter.
                                                    broadcastListView.setVisibility(View.GONE);
                                                    noBroadcastsTv.setVisibility(View.VISIBLE);
                                                    noBroadcastsTv.setText("No feeds found");
                                                }
                                            } else {
                                                broadcastListView.setVisibility(View.VISIBLE);
                                                noBroadcastsTv.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), "No latest feeds", Toast.LENGTH_SHORT).show();
                                                broadcastFeedPreferences.edit().putBoolean("stopLoadingBcFeed", true).apply();
                                                // Swiping is turned off after the feed runs out;
                                                // onScroll turns it back on once the list is
                                                // scrolled to the top.
                                                swipeRefreshLayout.setEnabled(false);
                                                swipeRefreshLayout.setRefreshing(false);
                                                // Redraws the cached feed, because an empty
                                                // unfiltered reply means no new rows were stored.
                                                loadFromDb();
                                            }
                                        } else if (status.equals("3")) {
                                            //Login conflicts
                                            final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
                                            if (logoutDialog != null) {
                                                // The dialog's button runs a logout only when the
                                                // pressed view is the ok button.
                                                logoutDialog.show(getFragmentManager(), "");
                                                logoutDialog.setBtnListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (view.getId() == R.id.okBtn) {
                                                            GeneralUtil.performLogout(context);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                List<FetchBroadcastData> data = broadcastData.getData();
                                // An empty data list only shows the empty text; it neither sets
                                // the end flag nor touches the cache.
                                if (data.size() == 0) {
                                    noBroadcastsTv.setVisibility(View.VISIBLE);
                                    noBroadcastsTv.setText("No feeds found..");
                                } else {
                                    //A fresh first page of the unfiltered feed replaces the cached feed in the db
                                    if (offset == 0 && !isFiltersApplied) {
                                        // The check reads offset even in filtered mode, which is
                                        // why isFiltersApplied is also tested: a filtered first
                                        // page must not wipe the unfiltered cache.
                                        deleteFeedFromDb(data);
                                    } else {
                                        setModelValues(data);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Unlike success, this path does not return early when the fragment is
                        // detached; only the toast checks getActivity.
                        swipeRefreshLayout.setRefreshing(false);
                        if (filtersDialog != null && filtersDialog.isShowing()) {
                            filtersDialog.dismiss();
                        }
                        Log.d(TAG, "error = " + error.toString());
                        // Only network errors produce a toast; HTTP and conversion errors are
                        // logged and fall through to the cache quietly.
                        if (error.getKind() != null) {
                            if (error.getKind().equals(RetrofitError.Kind.NETWORK) && getActivity() != null) {
                                Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // On any failure the list falls back to whatever the table already holds.
                        loadFromDb();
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
     * Removes every cached row before storing a fresh first page, so the table holds only feeds
     * fetched since the last first-page reply.
     */
    private void deleteFeedFromDb(List<FetchBroadcastData> data) {
        try {
            List<Broadcast> listToBeDeleted = broadcastLongDao.queryForAll();
            broadcastLongDao.delete(listToBeDeleted);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even if the delete threw, so the new rows are inserted next to any rows left
        // behind.
        setModelValues(data);
    }

    /**
     * Copies each reply item into a Broadcast and routes the batch by mode: filtered items go
     * straight to the adapter, while unfiltered ones are saved and then reloaded from the table.
     */
    private void setModelValues(List<FetchBroadcastData> data) {
        for (int i = 0; i < data.size(); i++) {
            Broadcast broadcast = new Broadcast();
            FetchBroadcastData fbd = data.get(i);
            // A null field leaves the Broadcast's own default in place instead of overwriting it
            // with null.
            if (fbd.getFeedid() != null) {
                broadcast.setFeedid(fbd.getFeedid());
            }
            if (fbd.getArea() != null) {
                broadcast.setArea(fbd.getArea());
            }
            if (fbd.getTime() != null) {
                broadcast.setTime(fbd.getTime());
            }
            if (fbd.getUsername() != null) {
                broadcast.setUsername(fbd.getUsername());
            }
            if (fbd.getRent() != null) {
                broadcast.setRent(fbd.getRent());
            }
            if (fbd.getBhk() != null) {
                broadcast.setBhk(fbd.getBhk());
            }
            if (fbd.getDeposit() != null) {
                broadcast.setDeposit(fbd.getDeposit());
            }
            if (fbd.getPpic() != null) {
                broadcast.setPpic(fbd.getPpic());
            }
            if (fbd.getName() != null) {
                broadcast.setName(fbd.getName());
            }
            if (fbd.getRating() != null) {
                broadcast.setRating(fbd.getRating());
            }
            if (fbd.getPostingDate() != null) {
                broadcast.setPostingDate(fbd.getPostingDate());
            }
            if (fbd.getFurnishing() != null) {
                broadcast.setFurnishing(fbd.getFurnishing());
            }
            if (fbd.getFacing() != null) {
                broadcast.setFacing(fbd.getFacing());
            }
            if (fbd.getAccomodationType() != null) {
                broadcast.setAccomodationType(fbd.getAccomodationType());
            }
            if (fbd.getBusinessType() != null) {
                broadcast.setBusinessType(fbd.getBusinessType());
            }
            if (fbd.getPropertyType() != null) {
                broadcast.setPropertyType(fbd.getPropertyType());
            }
            if (fbd.getCity() != null) {
                broadcast.setCity(fbd.getCity());
            }
            if (fbd.getFloorSize() != null) {
                broadcast.setFloorSize(fbd.getFloorSize());
            }
            if (fbd.getFloor() != null) {
                broadcast.setFloor(fbd.getFloor());
            }
            if (fbd.getPrice() != null) {
                broadcast.setPrice(fbd.getPrice());
            }
            if (fbd.getRatePerSqft() != null) {
                broadcast.setRatePerSqft(fbd.getRatePerSqft());
            }
            if (fbd.getPowerBackup() != null) {
                broadcast.setPowerBackup(fbd.getPowerBackup());
            }
            if (fbd.getDescription() != null) {
                broadcast.setDescription(fbd.getDescription());
            }
            if (fbd.getVaastu() != null) {
                broadcast.setVaastu(fbd.getVaastu());
            }
            if (fbd.getPlotSize() != null) {
                broadcast.setPlotSize(fbd.getPlotSize());
            }
            if (fbd.getPhone() != null) {
                broadcast.setPhone(fbd.getPhone());
            }
            if (fbd.getType() != null) {
                broadcast.setType(fbd.getType());
            }
            if (fbd.getPostingType() != null) {
                broadcast.setPostingType(fbd.getPostingType());
            }
            if (fbd.getCarParking() != null) {
                // Yes/no fields arrive as strings: "1" maps to true and any other non-null value
                // maps to false. For example, "0" or "yes" both become false.
                if (fbd.getCarParking().equals("1")) {
                    broadcast.setCarParking(true);
                } else {
                    broadcast.setCarParking(false);
                }
            }
            if (fbd.getTwoWheelerParking() != null) {
                if (fbd.getTwoWheelerParking().equals("1")) {
                    broadcast.setTwoWheelerParking(true);
                } else {
                    broadcast.setTwoWheelerParking(false);
                }
            }
            if (fbd.getLift() != null) {
                if (fbd.getLift().equals("1")) {
                    broadcast.setLift(true);
                } else {
                    broadcast.setLift(false);
                }
            }
            if (fbd.getSecurity() != null) {
                if (fbd.getSecurity().equals("1")) {
                    broadcast.setSecurity(true);
                } else {
                    broadcast.setSecurity(false);
                }
            }
            if (fbd.getServentRoom() != null) {
                if (fbd.getServentRoom().equals("1")) {
                    broadcast.setServantRoom(true);
                } else {
                    broadcast.setServantRoom(false);
                }
            }
            if (fbd.getIsBuiltUp() != null) {
                if (fbd.getIsBuiltUp().equals("1")) {
                    broadcast.setIsBuiltUp(true);
                } else {
                    broadcast.setIsBuiltUp(false);
                }
            }
            if (fbd.getIsShortlisted() != null) {
                // Shortlisting compares against "true" ignoring case, so "TRUE" counts. A null
                // value sets false, and any other non-null string leaves the default.
                if (fbd.getIsShortlisted().equalsIgnoreCase("true")) {
                    broadcast.setIsShortlisted(true);
                }
            } else {
                broadcast.setIsShortlisted(false);
            }

            // The mode is read per item, but it does not change inside this loop, so every item in
            // one batch goes to the same list.
            if (isFiltersApplied) {
                filterResultsList.add(broadcast);
            } else {
                broadcastList.add(broadcast);
            }

        }
        // Filtered results bypass the table entirely. Unfiltered ones reach the screen only
        // through addBroadcastFeedToDb and loadFromDb.
        if (isFiltersApplied) {
            adapter.swapItems(filterResultsList);
        } else {
            addBroadcastFeedToDb(broadcastList);
        }
    }


    /**
     * Handles the two image buttons; the add and filter actions are each recorded as a button
     * event before the screen opens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBroadcastIv:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("add broadcast").build());
                Intent intent = new Intent(getActivity(), MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_NEW_TYPE_FRAGMENT);
                startActivity(intent);
                break;

            case R.id.applyFiltersBtn:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("apply filters").build());
                Intent filtersIntent = new Intent(getActivity(), ApplyFiltersActivity.class);
                // The filters screen is started for a result under APPLY_FILTERS_CODE.
                startActivityForResult(filtersIntent, APPLY_FILTERS_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * The position indexes the list the adapter was last given: filterResultsList when filtered,
     * otherwise the latest database query. Those are the lists passed to swapItems.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (isFiltersApplied) {
            if (filterResultsList.size() > 0) {
                Intent intent = new Intent(getActivity(), MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.BROADCAST_DETAILS_FRAGMENT);
                // The chosen Broadcast goes into the intent under the key "data", so it must be a
                // type that an Intent extra can carry.
                intent.putExtra("data", filterResultsList.get(i));
                startActivity(intent);
            }
        } else {
            if (databaseBroadcastList.size() > 0) {
                Intent intent = new Intent(getActivity(), MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.BROADCAST_DETAILS_FRAGMENT);
                intent.putExtra("data", databaseBroadcastList.get(i));
                startActivity(intent);
            }
        }
    }

    /**
     * Clearing broadcastList and offset here means the first reply takes the fresh-page path and
     * replaces the whole cache.
     */
    @Override
    public void onRefresh() {
        // A refresh reloads the unfiltered feed, as a new view does.
        PropertyManagerApp.filtersModel = null;
        broadcastFeedPreferences.edit().putBoolean("stopLoadingBcFeed", false).apply();
        isFiltersApplied = false;
        swipeRefreshLayout.setRefreshing(true);
        broadcastList.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        getBroadcastFeed(offset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APPLY_FILTERS_CODE) {
            if (resultCode == Activity.RESULT_OK) {

            }
        }
    }

    @Override
    public void updateShortlist() {

    }

    /**
     * Called by the host activity once filters are chosen. Filtered paging restarts from 0 with an
     * empty result list and a cleared end flag.
     */
    @Override
    public void applyFilterCallback() {
        isFiltersApplied = true;
        broadcastFeedPreferences.edit().putBoolean("stopLoadingBcFeed", false).apply();
        filterResultsList.clear();
        adapter.notifyDataSetChanged();
        filterOffset = 0;
        // The progress dialog stays up until the request's success or failure callback dismisses
        // it.
        if (PropertyManagerApp.filtersModel != null) {
            filtersDialog.show();
            getBroadcastFeed(filterOffset);
        } else {
            // Without a filters model there is nothing to send, so the fragment returns to
            // unfiltered mode and shows the cached feed.
            isFiltersApplied = false;
            loadFromDb();
        }
    }

    /**
     * Inserts each row on its own, so one failed insert is logged and the rest are still stored.
     */
    private void addBroadcastFeedToDb(List<Broadcast> broadcastList) {
        for (int i = 0; i < broadcastList.size(); i++) {
            try {
                broadcastLongDao.create(broadcastList.get(i));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The argument is the staging field itself, so clearing it here empties broadcastList
        // before the next page is added.
        broadcastList.clear();
        loadFromDb();

    }

    /**
     * Replaces the unfiltered display with every cached row, ordered by feedid from highest to
     * lowest. Only a non-empty result is swapped into the adapter.
     */
    private void loadFromDb() {
        QueryBuilder<Broadcast, Long> queryBuilder = broadcastLongDao.queryBuilder();
        queryBuilder.orderBy("feedid", false);
        queryBuilder.orderBy("feedid", false);

        try {
            databaseBroadcastList = queryBuilder.query();
            // An empty table leaves the adapter's current rows in place and only shows the empty
            // text.
            if (databaseBroadcastList.size() > 0) {
                adapter.swapItems(databaseBroadcastList);
            } else {
                noBroadcastsTv.setVisibility(View.VISIBLE);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper opened in onCreateView, and only if it is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null && databaseHelper.isOpen()) {
            databaseHelper.close();
        }
    }
}
