/*
 * Shows the user's active property listings from a local ORMLite database and fills that database
 * from the server when it is empty. onCreateView opens the database helper and DAOs, then either
 * loads stored rows or calls fetchProperty, which posts a JSON request through Retrofit under a
 * progress dialog. A successful reply goes to setPropertyData, which stores one Property and its
 * Pictures per entry, closes the dialog and reloads the list; an END_PROGRESS_DIALOG broadcast
 * does the same close-and-reload. loadActiveProperty relies on the views and helper set in
 * onCreateView, and onDestroy closes that helper.
 */
package in.pm.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.FetchPropertyResponse;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class MyListingFragment extends Fragment implements View.OnClickListener, ListingsAdapter.OnListingsCountChanged
{
    /**
     * Key under which newInstance stores the section number in the fragment's arguments; nothing
     * in this class reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View rootView;
    private Dao<Property, Long> propertyDao;
    private Dao<Pictures, Long> picturesLongDao;
    /**
     * Holds every stored property and is replaced wholesale by each query. It starts empty, so a
     * failing first query still leaves a list whose size of zero triggers a server fetch.
     */
    private List<Property> propertyArrayList= new ArrayList<>();
    /**
     * The active subset handed to the adapter. The same instance is cleared and refilled on each
     * load rather than replaced.
     */
    private ArrayList<Property> mActivePropertyList = new ArrayList<>();
    private RoomysDatabaseHelper dbHelper;
    private ListView mListingsList;
    private ListingsAdapter mListingsAdpater;
    private ImageView mAddProperty;
    private TextView mEmptyTv;
    /**
     * Created only by fetchProperty, then dismissed by the broadcast receiver, the empty-reply
     * branch, the failure callback or the end of setPropertyData.
     */
    private ProgressDialog pDialog;
    private static final String TAG = MyListingFragment.class.getSimpleName();
    /**
     * Receives END_PROGRESS_DIALOG in onCreateView; it is the filter used every time the receiver
     * is registered.
     */
    private IntentFilter inf = new IntentFilter();
    /**
     * Public so code outside this fragment can send the broadcast that closes the dialog and
     * refreshes the list.
     */
    public static final String END_PROGRESS_DIALOG = "end.progress.dialog";
    private BroadcastReceiver endProgressDialogBroadcastReceiver;

    /**
     * Builds the fragment with the section number stored in its arguments, so the value survives a
     * re-creation of the fragment by the system.
     */
    public static MyListingFragment newInstance(int sectionNumber) {
        MyListingFragment fragment = new MyListingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_mylistings, container, false);
        mEmptyTv = (TextView) rootView.findViewById(R.id.empty);
        // A new helper is made for each created view, and onDestroy closes it. The DAOs below come
        // from this helper, so it must exist before any load or store.
        dbHelper = new RoomysDatabaseHelper(getActivity());
        mAddProperty = (ImageView) rootView.findViewById(R.id.mAddProperty);
        mAddProperty.setOnClickListener(this);
        inf.addAction(END_PROGRESS_DIALOG);

        mListingsList = (ListView) rootView.findViewById(R.id.post_listview);
        propertyDao = dbHelper.getPropertyDao();
        picturesLongDao = dbHelper.getPicturesDao();
        // A query error is only logged. propertyArrayList then keeps its earlier content, which is
        // empty on first creation.
        try {
            propertyArrayList = propertyDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Nothing stored locally yet: pull the listings from the server
        if (propertyArrayList.size() == 0){
            Log.d("on create view", "arraylist zero");
            fetchProperty();
        }else {
            // Rows already exist, so no request is made and the stored data is shown as it stands.
            loadActiveProperty();
        }


        // Closes the dialog opened by fetchProperty and shows what is now stored. It calls pDialog
        // directly, so it expects fetchProperty to have created the dialog first.
        endProgressDialogBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(END_PROGRESS_DIALOG)) {
                    pDialog.dismiss();
                    loadActiveProperty();
                }


            }
        };

        return  rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading here lets properties added on another screen appear when the user comes back.
        getActivity().registerReceiver(endProgressDialogBroadcastReceiver,inf);
        loadActiveProperty();

    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(endProgressDialogBroadcastReceiver,inf);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver when the fragment leaves the screen, so broadcasts sent while
        // it is stopped reach no receiver here.
        getActivity().unregisterReceiver(endProgressDialogBroadcastReceiver);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records in the holder activity that page number 2 is the one on screen.
        MainHolderActivity.currentFragment = 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mAddProperty:
                // Opens a new holder activity set to show the add-property page. It is not started
                // for a result, so onActivityResult below gets nothing from it; the list is
                // refreshed in onResume instead.
                Intent addPropertyIntent = new Intent(getActivity(), MainHolderActivity.class);
                addPropertyIntent.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.ADD_PROPERTY_FRAGMENT);
                startActivity(addPropertyIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Re-reads all properties in descending Id order, keeps only those with isActive true, and
     * shows either the list or the empty text. For example, stored ids 5 (active), 4 (inactive)
     * and 3 (active) give the adapter the list [5, 3].
     */
    private void loadActiveProperty(){
        propertyDao = dbHelper.getPropertyDao();
        try {
            QueryBuilder<Property, Long> queryBuilder = propertyDao.queryBuilder();
            queryBuilder.orderBy("Id", false);
            queryBuilder.orderBy("Id", false);
            propertyArrayList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated loads from appending the same rows again.
        mActivePropertyList.clear();
        for (Property property : propertyArrayList){
            if (property.isActive()){
                mActivePropertyList.add(property);
            }
        }
        if (mActivePropertyList == null || mActivePropertyList.size() == 0) {
              mListingsList.setVisibility(View.GONE);
             mEmptyTv.setVisibility(View.VISIBLE);
        }
        else {
            mListingsList.setVisibility(View.VISIBLE);
            mEmptyTv.setVisibility(View.GONE);
            // A new adapter is built on each load instead of notifying the old one, so it always
            // gets the freshly filled list and this fragment as its count listener.
            mListingsAdpater = new ListingsAdapter(getActivity(),mActivePropertyList,getFragmentManager(),this);
            mListingsList.setAdapter(mListingsAdpater);
        }
    }

    @Override
    public void countChanged(int count, boolean active_inactive) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper only if it was created and is still open.
        if (dbHelper != null && dbHelper.isOpen()){
            dbHelper.close();
        }
    }

    private void fetchProperty(){
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // closing window would fail.
        pDialog = AddPropertyFragment.createProgressDialog(getActivity(),"Fetching Listings..");
        if (!getActivity().isFinishing()){
            pDialog.show();
        }
        RetrofitClient retroClient = new RetrofitClient();
        // The request body is a JSON object holding the app-wide user name and mobile id. It is
        // sent as UTF-8 bytes with an application/json type.
        JSONObject body = new JSONObject();
        try {
            body.put("username", PropertyManagerApp.userName);
            body.put("mobile_id",PropertyManagerApp.mobile_id);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedInput = null;
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run.
                typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The app-wide token goes with the request. On Android, Retrofit 1 delivers these
            // callbacks on the main thread, which is why they change views directly.
            brokerNetworkApiService.fetchProperty(PropertyManagerApp.token,typedInput, new Callback<List<FetchPropertyResponse>>() {
                @Override
                public void success(final List<FetchPropertyResponse> propertyResponseList, Response response) {
                   // The screen was destroyed before the reply came: its helper is closed and its
                   // dialog's window gone, so nothing is stored; the next screen fetches again.
                   if (getActivity() == null) return;
                   if (propertyResponseList != null) {
                       // An empty reply stores nothing. Because the table stays empty, the next
                       // view creation fetches again.
                       if (propertyResponseList.size() == 0){
                           mListingsList.setVisibility(View.GONE);
                           mEmptyTv.setVisibility(View.VISIBLE);
                           pDialog.dismiss();
                           if(getActivity() != null){
                               Toast.makeText(getActivity(),"No property listed",Toast.LENGTH_SHORT).show();
                           }
                       }else {
                           // setPropertyData closes the dialog and reloads the list itself once
                           // every entry is stored.
                           setPropertyData(propertyResponseList);
                       }
                   }
                }

                @Override
                public void failure(RetrofitError error) {
                    // As in success, a reply to a destroyed screen touches neither its dialog nor
                    // its views.
                    if (getActivity() == null) return;
                    // A failure can arrive after the dialog was already closed, so the dialog is
                    // checked before it is dismissed.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.d(TAG, "error = " + error.toString());
                    // Only network-kind errors show a toast; HTTP and conversion errors are only
                    // logged.
                    if((error.getKind() != null)&&(error.getKind().equals(RetrofitError.Kind.NETWORK)) && getActivity() != null){
                        Toast.makeText(getActivity(),"Bad network connection, try again later",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stores the fetched listings and their pictures in the local database
    private void setPropertyData(List<FetchPropertyResponse> propertyResponseList) {

        // Copies each response into a new Property, one field at a time. A null field is skipped,
        // so the Property keeps its own default for that field.
        for (int i = 0; i < propertyResponseList.size(); i++) {
            final Property property = new Property();
            final FetchPropertyResponse propertyResponse = propertyResponseList.get(i);
            if (propertyResponse.getArea() != null){
                property.setArea(propertyResponse.getArea());
            }
            if (propertyResponse.getUser_id() != null) {
                property.setUser_id(propertyResponse.getUser_id());
            }

            if (propertyResponse.getServerId() != null) {
                property.setServerId(propertyResponse.getServerId());
            }

            if (propertyResponse.getRent() != null) {
                property.setRent(propertyResponse.getRent());
            }

            // Flags come as strings: "1" means true, any other non-null value such as "0" means
            // false, and null leaves the flag unset. The same rule applies to each parking and
            // amenity flag below.
            if (propertyResponse.getActive() != null) {
                if (propertyResponse.getActive().equals("1")){
                    property.setActive(true);
                }else {
                    property.setActive(false);
                }
            }
            if (propertyResponse.getRent() != null) {
                property.setRent(propertyResponse.getRent());
            }

            if (propertyResponse.getDeposit() != null) {
                property.setDeposit(propertyResponse.getDeposit());
            }

            if (propertyResponse.getTenantType() != null) {
                property.setTenent_type(propertyResponse.getTenantType());
            }

            if (propertyResponse.getBHK() != null) {
                property.setHouse_size(propertyResponse.getBHK());
            }

            if (propertyResponse.getHouseType() != null) {
                property.setHouse_type(propertyResponse.getHouseType());
            }

            if (propertyResponse.getWater_Supply() != null) {
                property.setWater_supply(propertyResponse.getWater_Supply());
            }

            if (propertyResponse.getFurnished() != null) {
                property.setFurnishing(propertyResponse.getFurnished());
            }

            if (propertyResponse.getAvailability() != null) {
                property.setAvailability(propertyResponse.getAvailability());
            }

            if (propertyResponse.getAvailable_From() != null) {
                property.setAvailable_by(propertyResponse.getAvailable_From());
            }

            if (propertyResponse.getBathroomsType() != null) {
                property.setBathrooms_type(propertyResponse.getBathroomsType());
            }

            if (propertyResponse.getBathrooms() != null) {
                property.setBathrooms_count(propertyResponse.getBathrooms());
            }

            if (propertyResponse.getLat() != null) {
                property.setLat(propertyResponse.getLat());
            }

            if (propertyResponse.getLong1() != null) {
                property.setLong(propertyResponse.getLong1());
            }

            if (propertyResponse.getLandmark() != null) {
                property.setLandmark(propertyResponse.getLandmark());
            }

            if (propertyResponse.getAddress() != null) {
                property.setAddress(propertyResponse.getAddress());
            }
            if (propertyResponse.getFacing() != null) {
                property.setFacing(propertyResponse.getFacing());
            }
            if (propertyResponse.getMaintenance() != null) {
                property.setMaintenance(propertyResponse.getMaintenance());
            }
            if (propertyResponse.getSharedBy() != null) {
                property.setSharedBy(propertyResponse.getSharedBy());
            }
            if (propertyResponse.getSharedByName() != null) {
                property.setSharedByName(propertyResponse.getSharedByName());
            }
            if (propertyResponse.getFloor() != null) {
                property.setFloor(propertyResponse.getFloor());
            }
            if (propertyResponse.getCar_parking() != null) {
                if (propertyResponse.getCar_parking().equals("1")){
                    property.setCar_parking(true);
                }else {
                    property.setCar_parking(false);
                }
            }
            if (propertyResponse.getTwo_wheeler_parking() != null) {
                if (propertyResponse.getTwo_wheeler_parking().equals("1")){
                    property.setTwo_wheeler_parking(true);
                }else {
                    property.setTwo_wheeler_parking(false);
                }
            }
            if (propertyResponse.getSecurity() != null) {
                if (propertyResponse.getSecurity().equals("1")){
                    property.setSecurity(true);
                }else {
                    property.setSecurity(false);
                }
            }
            if (propertyResponse.getLift() != null) {
                if (propertyResponse.getLift().equals("1")){
                    property.setLift(true);
                }else {
                    property.setLift(false);
                }
            }
            if (propertyResponse.getRent_negotiable() != null) {
                if (propertyResponse.getRent_negotiable().equals("1")){
                    property.setRent_negotiable(true);
                }else {
                    property.setRent_negotiable(false);
                }
            }
            if (propertyResponse.getDeposit_negotiable() != null) {
                if (propertyResponse.getDeposit_negotiable().equals("1")){
                    property.setDeposit_negotiable(true);
                }else {
                    property.setDeposit_negotiable(false);
                }
            }
            if (propertyResponse.getPowerBackup() != null) {
                if (propertyResponse.getPowerBackup().equals("1")){
                    property.setPowerBackup(true);
                }else {
                    property.setPowerBackup(false);
                }
            }
            if (propertyResponse.getFullAmmenities() != null) {
                if (propertyResponse.getFullAmmenities().equals("1")){
                    property.setFullAmmenities(true);
                }else {
                    property.setFullAmmenities(false);
                }
            }

            try {
                // An insert error is logged and the loop goes on, so the pictures below are still
                // inserted for this entry.
                propertyDao.create(property);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Pictures are stored after the property row so they can take the value
            // property.getId() has after the insert. Each response is expected to carry a non-null
            // picture list.
            for (int z = 0; z < propertyResponse.getPics().size(); z++) {
                Pictures pics = new Pictures();
                pics.setServer_id(propertyResponse.getServerId());
                pics.setProperty_id(property.getId());
                pics.setPic(propertyResponse.getPics().get(z));
                // Each picture is stored with the server id of its listing and the status
                // "success".
                pics.setUpload_status("success");
                try {
                    picturesLongDao.create(pics);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs only once every entry and its pictures are inserted, so the reload shows the whole
        // fetched set at once.
        pDialog.dismiss();
        loadActiveProperty();
    }

}
