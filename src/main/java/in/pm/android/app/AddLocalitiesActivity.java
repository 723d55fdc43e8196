package in.pm.android.app;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import in.pm.android.R;
import in.pm.android.adapter.SelectedAreasAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for picking localities through place autocomplete. Each picked entry is collected and
 * returned to the caller under the "list" extra. Location updates run while the Play services
 * client is connected.
 */
public class AddLocalitiesActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * The desired interval for active location updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * The fastest rate for active location updates. Exact. Updates will never be more frequent
     * than this value, but they may be less frequent.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Keys for storing activity state in the Bundle.
     */
    protected final static String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected final static String LOCATION_KEY = "location-key";
    private static final String TAG = AddLocalitiesActivity.class.getSimpleName();
    protected final static String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    protected final static String LOCATION_ADDRESS_KEY = "location-address";
    protected final static String ADDRESS_REQUESTED_KEY = "address-request-pending";
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Time when the location was updated represented as a String.
     */
    protected String mLastUpdateTime;
    /**
     * Tracks the status of the location updates request.
     */
    protected Boolean mRequestingLocationUpdates;

    private String mAddressOutput;
    protected boolean mAddressRequested;


    private ListView selectedAreasLv;
    private SelectedAreasAdapter areasAdapter;

    private ArrayList<String> selectedAreas = new ArrayList<>();
    private AutoCompleteTextView addAreaActv;
    private PlaceAutocompleteAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_localities);
        selectedAreasLv = (ListView) findViewById(R.id.selectedAreasLv);


        areasAdapter = new SelectedAreasAdapter(this, selectedAreas);
        selectedAreasLv.setAdapter(areasAdapter);

        addAreaActv = (AutoCompleteTextView) findViewById(R.id.addLocalityActv);

        // buildGoogleApiClient() resets both flags to false, so they must be set to true after it.
        // Set before it, onConnected() would find updates disabled.
        buildGoogleApiClient();
        mAddressRequested = true;
        // The flag is set before connect() is called, so onConnected() sees it as true and starts
        // updates.
        mRequestingLocationUpdates = true;

        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else mGoogleApiClient.connect();


        // The adapter is given mGoogleApiClient, so it must be created after
        // buildGoogleApiClient().
        mAdapter = new PlaceAutocompleteAdapter(this, android.R.layout.simple_list_item_1,
                mGoogleApiClient, PropertyManagerApp.BOUNDS_GREATER_BANGALORE, null);
        // A threshold of 1 starts suggestions after the first typed character.
        addAreaActv.setThreshold(1);
        addAreaActv.setAdapter(mAdapter);
        addAreaActv.setOnItemClickListener(mAutocompleteClickListener);

        restoreActionBar("Add/Select Localities");
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            final CharSequence primaryText = item.description;
            Log.i(TAG, "Autocomplete item selected: " + item.description);
                // The details lookup is asynchronous and its callback only logs. The list entry
                // below is added without waiting for it.
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            // This stores the field's current text, not item.description, and it must be read
            // before the field is cleared below. There is no duplicate check, so picking the same
            // locality twice lists it twice.
            selectedAreas.add(addAreaActv.getText().toString());
            areasAdapter.notifyDataSetChanged();

            addAreaActv.setText("");

            Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
            }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_localities, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isProcessed = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // The result is only sent from here. Leaving by Back returns RESULT_CANCELED with no
            // data. With no picks, an empty list is sent.
            case R.id.action_done:
                Intent sendResult = new Intent();

                // The key "list" is the one ApplyFiltersActivity reads in onActivityResult().
                sendResult.putStringArrayListExtra("list", selectedAreas);

                setResult(RESULT_OK, sendResult);
                finish();

                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Only the time of the update is kept. The Location itself is not stored here.
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Please check your internet", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.  Here, we resume receiving
        // location updates if the user has requested them.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            // requestLocationUpdates needs a connected client, so this runs only when connected.
            // Otherwise onConnected() starts the updates.
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, PropertyManagerApp.mLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        savedInstanceState.putBoolean(ADDRESS_REQUESTED_KEY,
                mAddressRequested);
    }



    /**
     * enableAutoManage allows one client per clientId per activity, so this must run only once per
     * activity instance. A second call with id 0 throws IllegalStateException.
     */
    protected synchronized void buildGoogleApiClient() {

        mAddressRequested = false;
        mAddressOutput = "";
        mRequestingLocationUpdates = false;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // Building the request here guarantees mLocationRequest exists before any
        // startLocationUpdates() call.
        createLocationRequest();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Requires a theme that provides a support action bar. Otherwise getSupportActionBar() is null
     * and this throws.
     */
    public void restoreActionBar(String mTitle) {
        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Sets up the location request with a 10 second update interval, a 5 second
     * fastest interval and high accuracy priority.
     */
    protected void createLocationRequest() {
        // Worked values: interval 10000 ms, fastest interval 10000 / 2 = 5000 ms.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The PlaceBuffer is released on every path, including this early return.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.

            Place place = null;
            try {
                // Reading the first place is wrapped so that a failed read shows a toast instead
                // of crashing. In that case place stays null and only the release below runs.
                place = places.get(0);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                Toast.makeText(AddLocalitiesActivity.this, "Invalid landmark", Toast.LENGTH_SHORT).show();
            }

            if (place != null) {
                Log.i(TAG, "Place details received: " + place.getName());
            }
            places.release();
        }
    };

}
