/*
 * Shows the signed-in user's own broadcast listings in a scrolling list and loads them from the
 * broker network service ten at a time. onCreateView builds the views and resets the paging state,
 * then requests the first page. A scroll listener asks for each later page when the list comes to
 * rest at its last row. Each successful response is converted by setModelValues into Broadcast
 * objects and appended to broadcastList, the same list the adapter displays. A reply that carries
 * no data can instead end paging or force a logout, and tapping a row or the add icon opens
 * MainHolderActivity on the matching page.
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
import in.pm.android.adapter.MyBroadcastFeedsAdapter;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.Broadcast;
import in.pm.android.model.FetchBroadcastData;
import in.pm.android.model.FilterFeedsResponse;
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

public class MyBroadcastFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,MyBroadcastFeedsAdapter.UpdateShortlistListener {
    private static final String TAG = BroadcastListFragment.class.getSimpleName();
    private TextView noBroadcastsTv;
    private ListView broadcastListView;
    /**
     * Backing list for the adapter and for onItemClick. Pages are appended here in the order their
     * responses arrive, so a row's position is also its index in this list.
     */
    private List<Broadcast> broadcastList= new ArrayList<>();
    private List<FetchBroadcastData> myBroadcastList= new ArrayList<>();
    private ImageView addBroadcastIv;
    private Context context;
    /**
     * Holds the one instance handed out by getInstance. Because the object outlives its views, all
     * the instance fields below also survive when the view is rebuilt.
     */
    private static Fragment fragment;
    private ProgressDialog progressDialog;
    private MyBroadcastFeedsAdapter adapter;
    /**
     * Start index of the last page requested. It moves in steps of 10, so the second page asks for
     * offset 10 and the third for offset 20.
     */
    private int offset=0;
    /**
     * Set once the server reports that no more pages exist. While it is true, the scroll listener
     * sends no further requests.
     */
    private boolean stopLoading = false;
    /**
     * Returns one shared instance kept in a static field. It is created on the first call, and
     * later calls return that same object until it is destroyed.
     */
    public static Fragment getInstance(){
        if(fragment == null){
            fragment = new MyBroadcastFragment();
        }
        return fragment;
    }

    public MyBroadcastFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so that the logout callback has a context to use after the response arrives.
        context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_my_broadcast,container,false);
        broadcastListView = (ListView)rootView.findViewById(R.id.broadcastLv);
        addBroadcastIv = (ImageView)rootView.findViewById(R.id.addBroadcastIv);
        noBroadcastsTv = (TextView)rootView.findViewById(R.id.emptyTv);
        progressDialog = AddPropertyFragment.createProgressDialog(getActivity(),"Loading your feeds..");


        // The adapter is given this fragment's own list object, so items appended by
        // setModelValues are the ones it draws. The fragment also acts as the adapter's shortlist
        // listener.
        adapter = new MyBroadcastFeedsAdapter(getActivity(),broadcastList,this);
        broadcastListView.setAdapter(adapter);
        broadcastListView.setOnItemClickListener(this);
        // When the list has no rows, the empty-state text view is shown in its place.
        broadcastListView.setEmptyView(noBroadcastsTv);

        broadcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    //scroll is idle
                    if(broadcastListView.getLastVisiblePosition() >= broadcastListView.getCount() -1 && !stopLoading){

                        // The offset is advanced before the request is sent, so the next call asks
                        // for the page after the last one requested.
                        offset = offset + 10;
                        getMyFeeds(offset);

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        addBroadcastIv.setOnClickListener(this);
        // Paging restarts here because this instance and its list can outlive an earlier view.
        // Without the clear, rows from before would be shown twice once the first page is added
        // again.
        offset = 0;
        broadcastList.clear();
        // The end-of-feed flag starts over too, so the rebuilt view loads next pages again.
        stopLoading = false;
        getMyFeeds(0);


        return rootView;
    }



    /**
     * Sends one page request of up to 10 listings starting at the given offset, filtered by the
     * stored user id. The reply is handled asynchronously in the callback, which appends rows,
     * ends paging or signs the user out.
     */
    private void getMyFeeds(int offset){
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject jsonObject = new JSONObject();
        JSONObject filterObj = new JSONObject();
        // Both values come from the "broker_preference" store. A missing key yields an empty
        // string, and that empty string is sent as it is.
        String mobileId = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("mobile_id","");
        String userName = getActivity().getSharedPreferences("broker_preference",Context.MODE_PRIVATE).getString("user_id","");
        try {
            jsonObject.put("offset",String.valueOf(offset));
            // The page size matches the step of 10 by which scrolling moves the offset.
            jsonObject.put("limit","10");
            jsonObject.put("mobileId",mobileId);
            filterObj.put("username", userName);
            jsonObject.put("filters",filterObj);

            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();

            // The body is left null only if UTF-8 encoding fails. Java guarantees UTF-8 support,
            // so that branch is not reached in practice.
            TypedInput in = null;
            Log.d(TAG,"json data sending "+filterObj.toString());
            try {
                in = new TypedByteArray("application/json",jsonObject.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The session token is read from PropertyManagerApp for each request and passed
            // alongside the JSON body.
            brokerNetworkApiService.getFilteredFeeds(PropertyManagerApp.token, in, new Callback<FilterFeedsResponse>() {
                @Override
                public void success(FilterFeedsResponse filterFeedsResponse, Response response) {

                    // The dialog is closed on every response, whether or not it carries data.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // A null response body is ignored, and the list stays as it was.
                    if(filterFeedsResponse != null){

                        // A reply without a data list carries only a status object. Status "2" and
                        // "3" are acted on here, and any other status is silently ignored.
                        if(filterFeedsResponse.getData() == null){
                            ForgotPwdOtpRSVP rsvpObj = filterFeedsResponse.getRSVP();
                            if(rsvpObj != null){

                                // status=2 pagination will stop user will not be able to scroll to next page
                                String status = rsvpObj.getStatus();
                                if (status != null && status.equals("2")){

                                    stopLoading = true;
                                    // No rows are added at this point, and the adapter is only
                                    // asked to redraw.
                                    adapter.notifyDataSetChanged();


                                }else if(status != null && status.equals("3")){

                                    //by status logout the user
                                    SingleButtonCustomDialog dialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!"
                                            ,"You will be logged out, login back to continue using the app."
                                            ,"Logout");
                                    // The reply can arrive after the fragment has left its
                                    // activity. In that case the dialog is skipped, because it
                                    // needs the activity and fragment manager.
                                    if (dialog != null && getActivity() != null) {
                                        dialog.show(getFragmentManager(), "");
                                        dialog.setBtnListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Only the dialog's OK button triggers the logout,
                                                // using the context saved in onCreateView.
                                                if(v.getId() == R.id.okBtn){

                                                    //logout
                                                    GeneralUtil.performLogout(context);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                        }else if(filterFeedsResponse.getData() != null){

                            // A non-empty page is appended to the existing rows, not put in their
                            // place.
                            List<FetchBroadcastData> myBroadcastData = filterFeedsResponse.getData();
                            setModelValues(myBroadcastData);
                        }
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // Only network-kind failures reach the user, as a toast. Any other error is
                    // only logged.
                    if(retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK) && getActivity() != null){
                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Copies each server record into a new Broadcast and appends it to broadcastList, then hands
     * the list back to the adapter. A null field on the record leaves the matching Broadcast field
     * unset, so it keeps whatever default Broadcast gives it.
     */
    private void setModelValues(List<FetchBroadcastData> list){
        for(int i =0;i < list.size();i++){

            Broadcast broadcast = new Broadcast();
            FetchBroadcastData model = list.get(i);
            if(model.getArea() != null){
                broadcast.setArea(model.getArea());
            }
            if (model.getTime() != null){
                broadcast.setTime(model.getTime());
            }
            if (model.getUsername() != null){
                broadcast.setUsername(model.getUsername());
            }
            if (model.getRent() != null){
                broadcast.setRent(model.getRent());
            }
            if (model.getBhk() != null){
                broadcast.setBhk(model.getBhk());
            }
            if (model.getDeposit() != null){
                broadcast.setDeposit(model.getDeposit());
            }
            if (model.getPpic() != null){
                broadcast.setPpic(model.getPpic());
            }
            if (model.getName() != null){
                broadcast.setName(model.getName());
            }
            if (model.getRating() != null){
                broadcast.setRating(model.getRating());
            }
            if(model.getPostingDate() != null){
                broadcast.setPostingDate(model.getPostingDate());

            }

            if(model.getFurnishing() != null){
                broadcast.setFurnishing(model.getFurnishing());
            }
            if (model.getFacing() != null){
                broadcast.setFacing(model.getFacing());
            }
            if(model.getAccomodationType() != null){
                broadcast.setAccomodationType(model.getAccomodationType());
            }
            if(model.getBusinessType() != null){
                broadcast.setBusinessType(model.getBusinessType());

            }
            if(model.getPropertyType() != null){
                broadcast.setPropertyType(model.getPropertyType());

            }

            if(model.getCity() != null){
                broadcast.setCity(model.getCity());

            }
            if(model.getFloorSize() != null){
                broadcast.setFloorSize(model.getFloorSize());
            }
            if(model.getFloor() != null){
                broadcast.setFloor(model.getFloor());

            }
            if(model.getPrice() != null){
                broadcast.setPrice(model.getPrice());
            }
            if (model.getRatePerSqft() != null){
                broadcast.setRatePerSqft(model.getRatePerSqft());
            }
            if(model.getPowerBackup() != null){
                broadcast.setPowerBackup(model.getPowerBackup());

            }
            if(model.getDescription() != null){
                broadcast.setDescription(model.getDescription());

            }
            if(model.getVaastu() != null){
                broadcast.setVaastu(model.getVaastu());

            }
            if(model.getPlotSize() != null){
                broadcast.setPlotSize(model.getPlotSize());

            }

            if(model.getPhone() != null){
                broadcast.setPhone(model.getPhone());

            }
            if(model.getType() != null){
                broadcast.setType(model.getType());

            }
            if(model.getPostingType() != null){
                broadcast.setPostingType(model.getPostingType());

            }
            if(model.getCarParking() != null){

                // Flag fields arrive as strings. Exactly "1" gives true, and any other non-null
                // value, such as "0" or "yes", gives false.
                if (model.getCarParking().equals("1")){

                    broadcast.setCarParking(true);
                }else {
                    broadcast.setCarParking(false);
                }
            }
            if(model.getTwoWheelerParking() != null){

                if (model.getTwoWheelerParking().equals("1")){

                    broadcast.setTwoWheelerParking(true);
                }else {
                    broadcast.setTwoWheelerParking(false);
                }
            }
            if(model.getLift() != null){

                if (model.getLift().equals("1")){

                    broadcast.setLift(true);
                }else {
                    broadcast.setLift(false);
                }
            }
            if(model.getSecurity() != null){

                if (model.getSecurity().equals("1")){

                    broadcast.setSecurity(true);
                }else {
                    broadcast.setSecurity(false);
                }
            }
            if(model.getServentRoom() != null){

                if (model.getServentRoom().equals("1")){

                    broadcast.setServantRoom(true);
                }else {
                    broadcast.setServantRoom(false);
                }
            }
            if(model.getIsBuiltUp() != null){
                if (model.getIsBuiltUp().equals("1")){
                    broadcast.setIsBuiltUp(true);
                }
                else {
                    broadcast.setIsBuiltUp(false);
                }

            }
            if(model.getIsShortlisted() != null){

                // Unlike the other flags, the shortlist field is compared with the text "true", so
                // a value of "1" here gives false.
                if (model.getIsShortlisted().equals("true")){
                    broadcast.setIsShortlisted(true);
                }else {
                    broadcast.setIsShortlisted(false);
                }
            }

            broadcastList.add(broadcast);

        }

        // The same list object the adapter already holds is passed back, so it refreshes with the
        // appended rows.
        adapter.swapItems(broadcastList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Opens the holder activity with DISPLAY_PAGE set to the add-new page. With no break,
            // control then falls into the empty default case, which does nothing.
            case R.id.addBroadcastIv:
                Intent i = new Intent(getActivity(), MainHolderActivity.class);

                i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_NEW_TYPE_FRAGMENT);
                startActivity(i);

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent i = new Intent(getActivity(), MainHolderActivity.class);
        i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.BROADCAST_DETAILS_FRAGMENT);
        // The position indexes broadcastList directly. That works because this list is the one the
        // adapter was built on, and it is sent as the "data" extra for the details page.
        i.putExtra("data", broadcastList.get(position));
        startActivity(i);

    }

    @Override
    public void updateShortlist() {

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
