/*
 * Shows a paged news feed fetched from the server and cached in a local ORMLite table, plus a
 * keyword search whose results stay in memory. Every fetch goes through getRssFeed, which posts an
 * offset, a page size of 10 and the comma-split keywords. Feed pages are stored by
 * deleteFeedFromDb (offset 0, replacing the cache) or addFeedToDb (later pages), and both end in
 * loadFromDb, which gives the cached rows to the adapter. Search pages go to searchResultsList
 * behind their own adapter. The flag isFiltersApplied picks which list clicks, paging and results
 * use, and SharedPreferences keep the last offset and an end-of-feed flag.
 */
package in.pm.android.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.NewsFeedAdapter;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.NewsWebviewActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ForgotPwdOtpRSVP;
import in.pm.android.model.RSSFeedData;
import in.pm.android.model.RSSFeedResponse;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class NewsFeedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = NewsFeedFragment.class.getSimpleName();
    /**
     * Set in onCreate from the host activity; onCreateView needs it for the preferences, the
     * database helper and the adapter, so onCreate must have run first.
     */
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Staging list for addFeedToDb: it is filled with an incoming page, written row by row, then
     * cleared, so it is empty between fetches.
     */
    private List<RSSFeedData> rssFeedDataList = new ArrayList<RSSFeedData>();
    private ListView feedLv;
    /**
     * Offset of the last plain feed page requested; it is reset to 0 on refresh and raised by 10
     * for each next page, giving 0, 10, 20 and so on.
     */
    private int offset;
    private NewsFeedAdapter newsFeedAdapter;
    /**
     * Local copy of the end-of-feed flag; the scroll listener rereads it from preferences before
     * each next-page load, because the fetch callback writes only to preferences.
     */
    private boolean stopLoadingNewsfeed;
    private SharedPreferences newsFeedPreferences;
    private TextView noFeedTv;

    private RoomysDatabaseHelper databaseHelper;
    private Dao<RSSFeedData, Long> rssFeedDataLongDao;
    /**
     * True while keyword search is active: clicks then index searchResultsList, the scroll
     * listener pages with filterOffset, and fetched pages skip the database.
     */
    private boolean isFiltersApplied = false;
    private ProgressDialog searchDialog;
    /**
     * Rows from the last loadFromDb query; in plain mode, clicks index into it by list position.
     */
    private List<RSSFeedData> databaseRssFeedDatasList = new ArrayList<>();
    /**
     * Search results across pages; the first page replaces it and later pages are appended.
     */
    private List<RSSFeedData> searchResultsList = new ArrayList<>();
    private EditText searchEditText;
    private ImageView actionSearch;
    private RelativeLayout searchLayout;
    private TextView searchTv;
    /**
     * Paging offset for search, kept apart from offset, which stays as it was while searching;
     * each new search resets it to 0.
     */
    private int filterOffset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_news_feed, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        feedLv = (ListView) mView.findViewById(R.id.newsFeedLv);
        noFeedTv = (TextView) mView.findViewById(R.id.noFeedTv);
        searchEditText = (EditText) mView.findViewById(R.id.searchEt);
        actionSearch = (ImageView) mView.findViewById(R.id.actionSearch);
        searchLayout = (RelativeLayout) mView.findViewById(R.id.searchLayout);
        searchTv = (TextView) mView.findViewById(R.id.searchTv);
        // Restores the saved offset and end-of-feed flag, but the start-up refresh posted below
        // sets the offset back to 0 and the stored flag to false before the first fetch.
        newsFeedPreferences = mContext.getSharedPreferences("newsPreference", Context.MODE_PRIVATE);
        offset = newsFeedPreferences.getInt("lastNewsfeedOffset", 0);
        stopLoadingNewsfeed = newsFeedPreferences.getBoolean("stopLoadingNewsfeed", false);

        databaseHelper = new RoomysDatabaseHelper(mContext);
        rssFeedDataLongDao = databaseHelper.getRssFeedDataLongDao();

        // The adapter starts on the empty list and loadFromDb fills it at once, so cached news
        // shows before the network answers.
        newsFeedAdapter = new NewsFeedAdapter(mContext, databaseRssFeedDatasList);
        feedLv.setAdapter(newsFeedAdapter);
        loadFromDb();

        // Posted to the view's queue, so the start-up refresh runs after this method has returned
        // the view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                searchResultsList.clear();
                rssFeedDataList.clear();
                newsFeedAdapter.notifyDataSetChanged();
                newsFeedPreferences.edit().putBoolean("stopLoadingNewsfeed", false).apply();
                isFiltersApplied = false;
                // The keyword box is cleared before getRssFeed reads it, so the first request
                // carries an empty filters array and counts as a plain feed request.
                searchEditText.setText("");
                searchLayout.setVisibility(View.GONE);
                noFeedTv.setVisibility(View.GONE);
                offset = 0;
                getRssFeed(offset);
            }
        });

        searchDialog = AddPropertyFragment.createProgressDialog(mContext, "Searching news...");
        searchTv.setOnClickListener(this);
        actionSearch.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noFeedTv.setVisibility(View.GONE);
                // As at start-up, clearing the keywords first makes this a plain feed request at
                // offset 0, and its result replaces the cache.
                searchEditText.setText("");
                searchLayout.setVisibility(View.GONE);
                isFiltersApplied = false;
                newsFeedPreferences.edit().putBoolean("stopLoadingNewsfeed", false).apply();
                swipeRefreshLayout.setRefreshing(true);
                rssFeedDataList.clear();
                offset = 0;
                getRssFeed(offset);
            }
        });

        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String url;
                Intent webIntent;
                // The position maps into the list that matches the current mode; the size checks
                // skip the click when that list is empty.
                if (isFiltersApplied) {

                    if (searchResultsList.size() > 0) {
                        url = searchResultsList.get(position).getLink();
                        webIntent = new Intent(getActivity(), NewsWebviewActivity.class);
                        webIntent.putExtra("url", url);
                        startActivity(webIntent);
                    }

                } else {

                    if (databaseRssFeedDatasList.size() > 0) {
                        url = databaseRssFeedDatasList.get(position).getLink();
                        webIntent = new Intent(getActivity(), NewsWebviewActivity.class);
                        webIntent.putExtra("url", url);
                        startActivity(webIntent);
                    }
                }

            }
        });

        feedLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load the next page once scrolling stops at the bottom of the list
                if (i == SCROLL_STATE_IDLE) {
                    // True once the last row is visible; with 20 rows, for example, the last
                    // visible position must reach 19.
                    if (feedLv.getLastVisiblePosition() >= feedLv.getCount() - 1) {
                        // Reread because the fetch callback stores the end-of-feed flag in
                        // preferences and not in this field.
                        stopLoadingNewsfeed = newsFeedPreferences.getBoolean("stopLoadingNewsfeed", false);
                        if (isFiltersApplied) {
                            // Search results page on their own offset, which each search resets.
                            filterOffset = filterOffset + 10;
                            getRssFeed(filterOffset);
                        } else if (!stopLoadingNewsfeed) {
                            // After pages at 0 and 10, for example, the next feed request asks for
                            // offset 20 with limit 10.
                            offset = offset + 10;
                            getRssFeed(offset);

                        } else {
                            Toast.makeText(mContext, "End of news feed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while row 0 is visible, so a downward drag
                // further down the list scrolls instead of refreshing.
                if (firstVisibleItem == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        return mView;
    }

    /**
     * Replaces the whole cache: every stored row is deleted, then addFeedToDb inserts the new
     * page. A failed delete is logged, and the insert still runs.
     */
    private void deleteFeedFromDb(List<RSSFeedData> list) {
        try {
            // This local list shadows the field of the same name; the field is not touched here.
            List<RSSFeedData> rssFeedDataList = rssFeedDataLongDao.queryForAll();
            rssFeedDataLongDao.delete(rssFeedDataList);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        addFeedToDb(list);
    }

    /**
     * Builds the JSON request for one page and sends it asynchronously. The callback acts on the
     * value isFiltersApplied holds when the answer arrives, not when the request was sent.
     */
    private void getRssFeed(final int newsOffset) {


        RetrofitClient retrofitClient = new RetrofitClient();
        ApiService apiService = retrofitClient.getBrokerNetworkApiService();

        JSONObject body = new JSONObject();
        JSONArray filterArray = new JSONArray();
        String keywords = searchEditText.getText().toString();

        // Keywords are split on commas and trimmed, so "rent, villa ,pune" gives [rent, villa,
        // pune]. Java's split drops trailing empty parts, so "rent," gives [rent], while a leading
        // comma keeps an empty entry. An empty box sends an empty array.
        if (!keywords.isEmpty()) {
            String[] splitKeywords = keywords.split(",");

            for (String eachKeyword : splitKeywords) {
                eachKeyword = eachKeyword.trim();
                filterArray.put(eachKeyword);
            }
        }

        // Saved before the request goes out, whether or not it succeeds, and for search offsets as
        // well as feed offsets.
        newsFeedPreferences.edit().putInt("lastNewsfeedOffset", newsOffset).apply();
        try {
            // Offset and limit are sent as strings, not numbers, and city is always an empty
            // array.
            body.put("offset", String.valueOf(newsOffset));
            body.put("limit", "10");
            body.put("mobileId", PropertyManagerApp.mobile_id);
            body.put("filters", filterArray);
            body.put("city", new JSONArray());


            try {
                // Every JVM supports UTF-8, but the checked exception still needs the catch below.
                TypedInput in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));

                apiService.fetchRssFeed(PropertyManagerApp.token, in, new Callback<RSSFeedResponse>() {
                    @Override
                    public void success(RSSFeedResponse rssFeedResponse, Response response) {

                        // The search dialog is closed and the spinner stopped on both success and
                        // failure, before any result is examined.
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        if (rssFeedResponse != null) {

                            if (rssFeedResponse.getData() != null) {
                                List<RSSFeedData> rssFeedDatas = rssFeedResponse.getData();

                                // An empty data list shows the no-news text and leaves all lists
                                // and the cache unchanged.
                                if (rssFeedDatas.size() == 0) {
                                    noFeedTv.setVisibility(View.VISIBLE);
                                    noFeedTv.setText("No news found..");

                                } else {
                                    if (isFiltersApplied) {

                                        // Search results get their own adapter and are never
                                        // written to the database. Later pages are appended.
                                        if (newsOffset == 0) {
                                            // The response's own list becomes the search list, so
                                            // later pages are appended to it.
                                            searchResultsList = rssFeedDatas;
                                            newsFeedAdapter = new NewsFeedAdapter(mContext, searchResultsList);
                                            feedLv.setAdapter(newsFeedAdapter);
                                        } else {
                                            searchResultsList.addAll(rssFeedDatas);
                                            newsFeedAdapter.notifyDataSetChanged();
                                        }

                                    } else {

                                        // Offset 0 replaces the cache and any later page is
                                        // appended. For example, a refresh clears the table and
                                        // stores 10 rows, then scrolling to offset 10 adds 10
                                        // more.
                                        if (newsOffset == 0 && !isFiltersApplied) {
                                            deleteFeedFromDb(rssFeedDatas);
                                        } else {
                                            addFeedToDb(rssFeedDatas);
                                        }

                                    }
                                }

                            } else {
                                // With no data, the RSVP status decides. With "2", search mode
                                // only shows a toast, while feed mode marks the end of the feed
                                // and shows the cache. With "3", the no-news text is shown.
                                ForgotPwdOtpRSVP rsvp = rssFeedResponse.getRSVP();
                                if (rsvp != null) {
                                    String status = rsvp.getStatus();
                                    if (status != null) {
                                        if (status.equals("2")) {

                                            if (isFiltersApplied) {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "No news found for the following keywords.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {

                                                noFeedTv.setVisibility(View.GONE);
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "No latest news", Toast.LENGTH_SHORT).show();
                                                }
                                                // From now on, scrolling to the bottom only shows
                                                // "End of news feed"; only a refresh or the start-up
                                                // load clears this flag.
                                                newsFeedPreferences.edit().putBoolean("stopLoadingNewsfeed", true).apply();
                                                // This disables pull-to-refresh, but onScroll
                                                // enables it again whenever row 0 is visible.
                                                swipeRefreshLayout.setEnabled(false);
                                                swipeRefreshLayout.setRefreshing(false);

                                                loadFromDb();
                                            }
                                        }

                                        if (status.equals("3")) {
                                            noFeedTv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        Log.d(TAG, "error = " + retrofitError.toString());
                        // Only network-kind errors get a toast; every failure reloads the cached
                        // rows, so the list still shows stored news.
                        if (retrofitError.getKind() != null) {
                            if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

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
     * Copies the page into the staging list and inserts each row on its own, so a failed insert is
     * logged and the rest still go in. It then clears the staging list and refreshes the adapter
     * from the table.
     */
    private void addFeedToDb(List<RSSFeedData> rssFeedDatas) {

        for (int i = 0; i < rssFeedDatas.size(); i++) {
            rssFeedDataList.add(rssFeedDatas.get(i));
        }

        for (int m = 0; m < rssFeedDataList.size(); m++) {
            try {
                rssFeedDataLongDao.create(rssFeedDataList.get(m));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        rssFeedDataList.clear();
        loadFromDb();
    }

    /**
     * Reads every cached row. A non-empty result goes to the adapter through swapItems; an empty
     * one only shows the no-news text. The field is reassigned in both cases, so clicks follow the
     * latest query.
     */
    private void loadFromDb() {
        try {
            databaseRssFeedDatasList = rssFeedDataLongDao.queryForAll();
            if (databaseRssFeedDatasList.size() > 0) {
                newsFeedAdapter.swapItems(databaseRssFeedDatasList);
            } else {
                noFeedTv.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.searchTv:

                // An empty box is rejected, so this path enters search mode only when some keyword
                // text is present.
                if (searchEditText.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Add a keyword", Toast.LENGTH_SHORT).show();
                } else {
                    swipeRefreshLayout.setEnabled(false);
                    isFiltersApplied = true;
                    noFeedTv.setVisibility(View.GONE);
                    searchDialog.show();

                    filterOffset = 0;
                    // Old results are cleared before the request, and the first returned page then
                    // replaces this list with a new adapter.
                    searchResultsList.clear();
                    newsFeedAdapter.notifyDataSetChanged();
                    getRssFeed(filterOffset);
                }

                break;

            case R.id.actionSearch:

                // The first tap only opens the panel and turns pull-to-refresh off.
                if (searchLayout.getVisibility() == View.GONE) {
                    swipeRefreshLayout.setEnabled(false);
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    // Closing the panel drops the search results and shows the cached feed again.
                    // Search mode ends too, as on refresh, so taps open the feed's items and later
                    // pages load the feed.
                    isFiltersApplied = false;
                    searchEditText.setText("");
                    filterOffset = 0;
                    swipeRefreshLayout.setEnabled(true);
                    searchLayout.setVisibility(View.GONE);
                    searchResultsList.clear();
                    loadFromDb();

                }

                break;
            default:
                break;
        }

    }
}
