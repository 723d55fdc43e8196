/*
 * Shows the signed-in broker's shortlisted feeds in a paged list, fetching ten rows at a time from
 * the broker network service. onCreateView and updateShortlist reset paging and load the first
 * page, and reaching the bottom of the list while scrolling is idle asks for the next ten. Each
 * successful page is turned from FetchBroadcastData into Broadcast objects by setModelValues and
 * appended to broadcastList, which the adapter shares. A status "2" reply stops further paging and
 * a status "3" reply offers a logout. The fragment is kept as one shared instance, so its list,
 * offset and stop flag outlive its views.
 */
package in.pm.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.BroadcastListAdapter;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.Broadcast;
import in.pm.android.model.FetchBroadcastData;
import in.pm.android.model.FetchBroadcastResponse;
import in.pm.android.model.ForgotPwdOtpRSVP;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Acts as row-click listener, add-icon listener and adapter callback at once, so all three paths
 * work on the same broadcastList and paging fields.
 */
public class ShortlistedFeedFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        BroadcastListAdapter.UpdateShortlistListener {

    private static final String TAG = BroadcastListFragment.class.getSimpleName();

    private ListView broadcastListView;
    private ProgressDialog progressDialog;
    /**
     * Backing list handed to the adapter; pages are appended to it in arrival order, and
     * onItemClick indexes into it by list position, so it must stay in step with what the adapter
     * shows.
     */
    private List<Broadcast> broadcastList = new ArrayList<Broadcast>();
    private List<FetchBroadcastData> myBroadcastList = new ArrayList<>();
    private BroadcastListAdapter adapter;
    private ImageView addBroadcastIv;
    private TextView noBroadcastsTv;
    private Context context;
    /**
     * One instance is created lazily by getInstance() and kept until it is destroyed, so its list,
     * offset and stopLoading persist on it for every later caller.
     */
    private static Fragment fragment;
    /**
     * Row offset of the last page asked for: 0 for the first page, then 10, 20 and so on as
     * scrolling reaches the end.
     */
    private int offset = 0;
    /**
     * Only a status "2" response sets this; onCreateView and updateShortlist, which start over from
     * the first page, clear it.
     */
    private boolean stopLoading = false;


    /**
     * Creates the instance on the first call and returns that same one afterwards; once onDestroy
     * clears the field, the next call builds a fresh one.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new ShortlistedFeedFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the logout click, which runs later from a dialog, still has a context to pass
        // on.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_shortlisted_feeds, container, false);
        broadcastListView = (ListView) view.findViewById(R.id.broadcastLv);
        addBroadcastIv = (ImageView) view.findViewById(R.id.addBroadcastIv);
        noBroadcastsTv = (TextView) view.findViewById(R.id.emptyTv);

        progressDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Loading shortlists..");
        // Passing this as the listener lets the adapter call updateShortlist when a row's
        // shortlist state changes.
        adapter = new BroadcastListAdapter(getActivity(), broadcastList, this);
        broadcastListView.setAdapter(adapter);
        broadcastListView.setOnItemClickListener(this);
        // The empty view appears while broadcastList has no rows, including while the first page
        // is still loading.
        broadcastListView.setEmptyView(noBroadcastsTv);
        broadcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once scrolling has stopped and the last visible row is the final
                // one; for example, with 10 rows getCount() - 1 is 9, so the request fires when
                // row 9 is on screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (broadcastListView.
                        getLastVisiblePosition() >= (broadcastListView.getCount() - 1))) {
                    if (!stopLoading) {
                        // The field moves before the call, so the first scroll to the end sends
                        // offset "10" and the next one "20".
                        offset = offset + 10;
                        getMyShortlistedFeeds(offset);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        addBroadcastIv.setOnClickListener(this);
        // Because the instance outlives its views, paging state is reset here; without clearing
        // the list, a recreated view would append the first page again after the old rows.
        offset = 0;
        broadcastList.clear();
        stopLoading = false;
        getMyShortlistedFeeds(0);
        return view;
    }

    /**
     * Posts one page request for the given offset with a fixed limit of 10 and handles the reply
     * in the Retrofit callback. The parameter shadows the field, so the field is not changed here;
     * callers move it before calling.
     */
    private void getMyShortlistedFeeds(int offset) {
        progressDialog.show();
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        // Missing preference values fall back to empty strings, which are sent as they are.
        String mobileId = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("mobile_id", "");
        String username = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("user_id", "");
        try {
            // Offset and limit go out as JSON strings, not numbers. The limit matches the step of
            // 10 by which scrolling moves the offset.
            jsonObject.put("offset", String.valueOf(offset));
            jsonObject.put("limit", "10");
            jsonObject.put("mobileId", mobileId);
            data.put("username", username);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();

            TypedInput in = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                in = new TypedByteArray("application/json",
                        jsonObject.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The session token from PropertyManagerApp goes along with the raw JSON body; the
            // reply arrives later in success or failure.
            brokerNetworkApiService.getShortlistedFeed(PropertyManagerApp.token, in, new Callback<FetchBroadcastResponse>() {
                @Override
                public void success(FetchBroadcastResponse fetchBroadcastResponse, Response response) {
                    // Both callbacks dismiss the dialog first, so it clears whatever the reply
                    // turns out to be.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (fetchBroadcastResponse != null) {
                        List<FetchBroadcastData> fetchBroadcastData = fetchBroadcastResponse.getData();
                        // A reply without data is read as a status: "2" means no more rows and "3"
                        // a login conflict; any other status, or a missing RSVP or status, leaves
                        // the screen as it is.
                        if (fetchBroadcastData == null) {
                            ForgotPwdOtpRSVP rsvp = fetchBroadcastResponse.getRSVP();
                            if (rsvp != null) {
                                String statusResp = rsvp.getStatus();
                                if (statusResp != null) {
                                    if (statusResp.equals("2")) {
                                        // Stops the scroll listener from requesting further pages
                                        // until onCreateView or updateShortlist resets it.
                                        stopLoading = true;
                                        adapter.notifyDataSetChanged();
                                    } else if (statusResp.equals("3")) {
                                        SingleButtonCustomDialog customDialog = SingleButtonCustomDialog.newInstance
                                                ("Login Conflicts !!", "You will be logged out," +
                                                        " login back to continue using the app.", "Logout");

                                        // The activity check skips the dialog when the fragment is
                                        // no longer attached by the time the reply arrives.
                                        if (customDialog != null && getActivity() != null) {
                                            customDialog.show(getFragmentManager(), "");
                                            customDialog.setBtnListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only the OK button leads to logout; other clicks
                                                    // routed here do nothing.
                                                    if (v.getId() == R.id.okBtn) {
                                                        //send user to login screen
                                                        GeneralUtil.performLogout(context);
                                                    }

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            // A data list is appended even when it is empty; an empty page adds no
                            // rows and does not set stopLoading.
                            setModelValues(fetchBroadcastResponse.getData());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    Log.d(TAG, "error = " + retrofitError.toString());
                    // Only network errors show a toast; other kinds are only logged, and neither
                    // case touches offset or stopLoading.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Bad network connection, try again later",
                                    Toast.LENGTH_SHORT).show();

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each received item into a new Broadcast field by field, appends it to broadcastList,
     * then hands the whole list to the adapter. Null fields are skipped, so they keep whatever
     * default Broadcast has.
     */
    private void setModelValues(List<FetchBroadcastData> list) {
        for (int i = 0; i < list.size(); i++) {
            Broadcast broadcast = new Broadcast();
            FetchBroadcastData fetchBroadcast = list.get(i);
            if (fetchBroadcast.getFeedid() != null)
                broadcast.setFeedid(fetchBroadcast.getFeedid());
            if (fetchBroadcast.getArea() != null)
                broadcast.setArea(fetchBroadcast.getArea());
            if (fetchBroadcast.getTime() != null)
                broadcast.setTime(fetchBroadcast.getTime());

            if (fetchBroadcast.getUsername() != null)
                broadcast.setUsername(fetchBroadcast.getUsername());

            if (fetchBroadcast.getRent() != null)
                broadcast.setRent(fetchBroadcast.getRent());

            if (fetchBroadcast.getBhk() != null)
                broadcast.setBhk(fetchBroadcast.getBhk());

            if (fetchBroadcast.getDeposit() != null)
                broadcast.setDeposit(fetchBroadcast.getDeposit());
            if (fetchBroadcast.getPpic() != null)
                broadcast.setPpic(fetchBroadcast.getPpic());
            if (fetchBroadcast.getName() != null)
                broadcast.setName(fetchBroadcast.getName());
            if (fetchBroadcast.getRating() != null)
                broadcast.setRating(fetchBroadcast.getRating());

            if (fetchBroadcast.getPostingDate() != null)
                broadcast.setPostingDate(fetchBroadcast.getPostingDate());
            if (fetchBroadcast.getFurnishing() != null)
                broadcast.setFurnishing(fetchBroadcast.getFurnishing());
            if (fetchBroadcast.getFacing() != null)
                broadcast.setFacing(fetchBroadcast.getFacing());
            if (fetchBroadcast.getAccomodationType() != null)
                broadcast.setAccomodationType(fetchBroadcast.getAccomodationType());
            if (fetchBroadcast.getBusinessType() != null)
                broadcast.setBusinessType(fetchBroadcast.getBusinessType());
            if (fetchBroadcast.getPropertyType() != null)
                broadcast.setPropertyType(fetchBroadcast.getPropertyType());
            if (fetchBroadcast.getCity() != null)
                broadcast.setCity(fetchBroadcast.getCity());
            if (fetchBroadcast.getFloorSize() != null)
                broadcast.setFloorSize(fetchBroadcast.getFloorSize());
            if (fetchBroadcast.getFloor() != null)
                broadcast.setFloor(fetchBroadcast.getFloor());
            if (fetchBroadcast.getPrice() != null)
                broadcast.setPrice(fetchBroadcast.getPrice());
            if (fetchBroadcast.getRatePerSqft() != null)
                broadcast.setRatePerSqft(fetchBroadcast.getRatePerSqft());
            if (fetchBroadcast.getPowerBackup() != null)
                broadcast.setPowerBackup(fetchBroadcast.getPowerBackup());
            if (fetchBroadcast.getDescription() != null)
                broadcast.setDescription(fetchBroadcast.getDescription());
            if (fetchBroadcast.getVaastu() != null)
                broadcast.setVaastu(fetchBroadcast.getVaastu());
            if (fetchBroadcast.getPlotSize() != null)
                broadcast.setPlotSize(fetchBroadcast.getPlotSize());
            if (fetchBroadcast.getPhone() != null)
                broadcast.setPhone(fetchBroadcast.getPhone());
            if (fetchBroadcast.getType() != null)
                broadcast.setType(fetchBroadcast.getType());
            if (fetchBroadcast.getPostingType() != null)
                broadcast.setPostingType(fetchBroadcast.getPostingType());
            // Flag fields arrive as strings: "1" becomes true and any other non-null value, such
            // as "0", becomes false.
            if (fetchBroadcast.getCarParking() != null) {
                if (fetchBroadcast.getCarParking().equals("1")) {
                    broadcast.setCarParking(true);
                } else {
                    broadcast.setCarParking(false);
                }
            }
            if (fetchBroadcast.getTwoWheelerParking() != null) {
                if (fetchBroadcast.getTwoWheelerParking().equals("1")) {
                    broadcast.setTwoWheelerParking(true);
                } else {
                    broadcast.setTwoWheelerParking(false);
                }
            }

            if (fetchBroadcast.getLift() != null) {
                if (fetchBroadcast.getLift().equals("1")) {
                    broadcast.setLift(true);
                } else {
                    broadcast.setLift(false);
                }
            }
            if (fetchBroadcast.getSecurity() != null) {
                if (fetchBroadcast.getSecurity().equals("1")) {
                    broadcast.setSecurity(true);
                } else {
                    broadcast.setSecurity(false);
                }
            }

            if (fetchBroadcast.getServentRoom() != null) {
                if (fetchBroadcast.getServentRoom().equals("1")) {
                    broadcast.setServantRoom(true);
                } else {
                    broadcast.setServantRoom(false);

                }
            }
            if (fetchBroadcast.getIsBuiltUp() != null) {
                if (fetchBroadcast.getIsBuiltUp().equals("1")) {
                    broadcast.setIsBuiltUp(true);
                } else {
                    broadcast.setIsBuiltUp(false);
                }
            }
            if (fetchBroadcast.getIsShortlisted() != null) {
                // Unlike the other flags, shortlisting is compared with "true", so a value of "1"
                // here becomes false.
                if (fetchBroadcast.getIsShortlisted().equals("true")) {
                    broadcast.setIsShortlisted(true);
                } else {
                    broadcast.setIsShortlisted(false);
                }
            }
            broadcastList.add(broadcast);
        }
        // The adapter gets the same list object it was built with, now holding the earlier pages
        // plus this one.
        adapter.swapItems(broadcastList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBroadcastIv:
                Intent intentAdd = new Intent(getActivity(), MainHolderActivity.class);
                intentAdd.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_NEW_TYPE_FRAGMENT);
                startActivity(intentAdd);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailsIntent = new Intent(getActivity(), MainHolderActivity.class);
        detailsIntent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.BROADCAST_DETAILS_FRAGMENT);
        // Position indexes broadcastList directly, which holds because the list view shows that
        // list with no header views added; putExtra with a Broadcast needs it to be Serializable
        // or Parcelable.
        detailsIntent.putExtra("data", broadcastList.get(position));
        startActivity(detailsIntent);
    }

    @Override
    public void updateShortlist() {
        offset = 0;
        broadcastList.clear();
        stopLoading = false;
        getMyShortlistedFeeds(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance goes with its activity, so the static field keeps no dead screen.
        if (fragment == this) {
            fragment = null;
        }
    }
}
