/*
 * Shows the properties shared under one broker profile in a list, and opens a details screen for
 * the row that is tapped. The profile id comes from the fragment arguments. The list is fetched
 * from the broker network API when the view is built and again on every resume, and each reply
 * replaces both the field sharedProperties and the adapter's items. A tap sends that row's
 * property id with the profile id in a second request. setPropertyValues turns the reply into a
 * Property and hands it to MainHolderActivity. The field must stay the same list the adapter
 * shows, because a tap's position is used as an index into it.
 */
package in.pm.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.adapter.SharedPropertyAdapter;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.BrokerProfileRSVP;
import in.pm.android.model.BrokerProfileResponse;
import in.pm.android.model.Property;
import in.pm.android.model.SharedPropDetailsRSVP;
import in.pm.android.model.SharedPropDetailsResponse;
import in.pm.android.model.SharedProperty;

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

public class SharedPropertyFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView propertyLv;
    private SharedPreferences userPreferences;
    private Context context;
    private TextView noPropTv;
    private SharedPropertyAdapter adapter;

    /**
     * Rows backing the list. The adapter is built over this instance, and each successful fetch
     * reassigns it together with adapter.swapItems, so onItemClick can index it with the adapter
     * position.
     */
    private List<SharedProperty> sharedProperties = new ArrayList<>();

    /**
     * profileId is set once from the arguments and sent with both requests. The other three are
     * refreshed before each request is built.
     */
    private String profileId, mobileId, userName, propertyId;

    private static final String TAG = SharedPropertyFragment.class.getSimpleName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments profileId stays null, and onCreateView then skips the first fetch.
        if(getArguments() != null){
            profileId = getArguments().getString("profile_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        View mView = inflater.inflate(R.layout.fragment_shared_prop, container, false);
        propertyLv = (ListView) mView.findViewById(R.id.sharedPropLv);
        noPropTv = (TextView) mView.findViewById(R.id.noPropTv);
        adapter = new SharedPropertyAdapter(context, sharedProperties);
        propertyLv.setAdapter(adapter);
        propertyLv.setOnItemClickListener(this);
        propertyLv.setEmptyView(noPropTv);
        // Must be set before getSharedProperty runs, since that method reads mobile_id from it.
        // onCreateView precedes onResume, so both calls find it set.
        userPreferences = context.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        if (profileId != null) {
            getSharedProperty(profileId);
        }
        // keep the parent from stealing scroll gestures from the list
        propertyLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the list still scrolls and fires
                // item clicks itself.
                return false;
            }
        });
        return mView;
    }

    private void getSharedProperty(String profileId) {


        userName = PropertyManagerApp.userName;
        // Falls back to an empty id when nothing is stored under mobile_id.
        mobileId = userPreferences.getString("mobile_id", "");
        Log.d("devlog", "device id" + mobileId);
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("mobile_id", mobileId);
            data.put("username", userName);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            // Added after data was placed in body, yet still sent. body holds the same data
            // object, and nothing is serialized until body.toString() builds the request bytes.
            data.put("profile_id", profileId);
            ApiService apiService = retroClient.getBrokerNetworkApiService();
            Log.d(TAG, "json data sending " + data.toString());
            // The JSON text is sent as UTF-8 bytes with a JSON content type. getBytes declares
            // UnsupportedEncodingException, which is caught below.
            TypedInput requestBody = new TypedByteArray("application/json",
                    body.toString().getBytes("UTF-8"));
            apiService.getProfile(PropertyManagerApp.token, requestBody, new Callback<BrokerProfileResponse>() {
                @Override
                public void success(final BrokerProfileResponse profileResponse, final Response response) {
                    if (profileResponse != null) {
                        BrokerProfileRSVP rsvp = profileResponse.getRSVP();
                        if (rsvp != null) {
                            // swap the items; with no list the adapter and the field keep the
                            // rows shown, so a tap still finds its row
                            if (rsvp.getShared_property() != null) {
                                // The field is reassigned together with the adapter so a later
                                // tap's position refers to the same rows on screen.
                                sharedProperties = rsvp.getShared_property();
                                adapter.swapItems(sharedProperties);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed fetch is only logged, and the rows already shown stay in place.
                    Log.d(TAG, "some error");
                }
            });


        } catch (JSONException e) {
            // If building the request throws, nothing is sent and the list keeps its current rows.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "On Item Clicked");

        userName = PropertyManagerApp.userName;
        // Unlike getSharedProperty, which reads the device id from preferences, this takes it from
        // the application-wide field.
        mobileId = PropertyManagerApp.mobile_id;
        // Position is the adapter position and is used directly as an index into the field, so the
        // two must hold the same list.
        propertyId = sharedProperties.get(position).getPropert_id();
        Log.d("devlog", "device id" + mobileId);
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("mobile_id", mobileId);
            // profileId may be null when no arguments were given. JSONObject.put with a null value
            // removes the key, so profile_id is then left out of the request.
            data.put("profile_id", profileId);
            data.put("property_id", propertyId);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            final ApiService apiService = retroClient.getBrokerNetworkApiService();
            Log.d(TAG, "json data sending " + data.toString());
            TypedInput requestBody = new TypedByteArray("application/json",
                    body.toString().getBytes("UTF-8"));
            apiService.getPropDetails(PropertyManagerApp.token, requestBody,
                    new Callback<SharedPropDetailsResponse>() {
                        @Override
                        public void success(SharedPropDetailsResponse sharedPropertyResponse, Response response) {
                            // The screen was left before the reply came: nothing to open from.
                            if (getActivity() == null) return;
                            if (sharedPropertyResponse != null){
                                SharedPropDetailsRSVP rsvp = sharedPropertyResponse.getRSVP();
                                if(rsvp != null){
                                    setPropertyValues(rsvp);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d(TAG, "some error");
                            // A toast appears only for network-kind errors and only while the
                            // fragment is attached. HTTP, conversion and other errors are just
                            // logged.
                            if(error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK) && getActivity() != null) {
                                Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Copies each non-null field of the reply onto a new Property, then opens the details screen
     * with it. Fields missing from the reply keep whatever default Property gives them.
     */
    private void setPropertyValues(SharedPropDetailsRSVP rsvp) {
        Property property = new Property();
        if(rsvp.getArea() != null){
            property.setArea(rsvp.getArea());
        }
        if(rsvp.getBhk() != null){
            property.setHouse_size(rsvp.getBhk());
        }
        if(rsvp.getHouseType() != null){
            property.setHouse_type(rsvp.getHouseType());
        }
        if(rsvp.getRent() != null){
            property.setRent(rsvp.getRent());
        }
        if(rsvp.getDeposit() != null){
            property.setDeposit(rsvp.getDeposit());
        }
        if(rsvp.getMaintenance() != null){
            property.setMaintenance(rsvp.getMaintenance());
        }
        if(rsvp.getBathrooms() != null){
            property.setBathrooms_count(rsvp.getBathrooms());
        }
        if(rsvp.getBathroomsType() != null){
            property.setBathrooms_type(rsvp.getBathroomsType());
        }
        if(rsvp.getFloor() != null){
            property.setFloor(rsvp.getFloor());
        }
        if(rsvp.getFacing() != null){
            property.setFacing(rsvp.getFacing());
        }
        if(rsvp.getPowerbackup() != null){
            // Flags arrive as strings, and only "1" means true. For example "0", "yes" or "true"
            // all give false, while a null flag leaves the setter uncalled.
            if(rsvp.getPowerbackup().equals("1")){
                property.setPowerBackup(true);
            }
            else{
                property.setPowerBackup(false);
            }
        }
        if(rsvp.getFullammenities() != null){
            if(rsvp.getFullammenities().equals("1")){
                property.setFullAmmenities(true);
            }
            else{
                property.setFullAmmenities(false);
            }
        }
        if(rsvp.getSecurity() != null){
            if(rsvp.getSecurity().equals("1")){
                property.setSecurity(true);
            }
            else{
                property.setSecurity(false);
            }
        }
        if(rsvp.getLift() != null){
            if(rsvp.getLift().equals("1")){
                property.setLift(true);
            }
            else{
                property.setLift(false);
            }
        }
        if(rsvp.getTwo_wheeler_parking() != null ){
            if(rsvp.getTwo_wheeler_parking().equals("1")){
                property.setTwo_wheeler_parking(true);
            }
            else{
                property.setTwo_wheeler_parking(false);
            }
        }
        if(rsvp.getFurnished() != null){
            property.setFurnishing(rsvp.getFurnished());
        }
        if(rsvp.getTenantType() != null){
            property.setTenent_type(rsvp.getTenantType());
        }
        if(rsvp.getWater_Supply() != null){
            property.setWater_supply(rsvp.getWater_Supply());
        }
        if (rsvp.getPic() != null){
            ArrayList<String> picStrings = new ArrayList<>();
            // The picture list is set only when the array has at least one entry. An empty array,
            // like a missing one, leaves the property without a picture list.
            if(rsvp.getPic().length > 0){
                for(int m = 0; m < rsvp.getPic().length; m++){
                    picStrings.add(rsvp.getPic()[m]);
                }
                property.setPicStringArrayList(picStrings);
            }
        }

        // Opens MainHolderActivity with the property-details page selected, the noEditOption flag
        // set, and the built Property passed as an extra.
        Intent detailsScreen = new Intent(getActivity(), MainHolderActivity.class);
        detailsScreen.putExtra("noEditOption", true);
        detailsScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROPERTY_DETAILS_FRAGMENT);
        detailsScreen.putExtra("property", property);
        startActivity(detailsScreen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display and again each time the fragment returns to the
        // foreground, so the list is fetched anew each time. Unlike onCreateView, it does not
        // check profileId for null first.
        getSharedProperty(profileId);
    }


}
