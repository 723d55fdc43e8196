/*
 * Hosts a single screen chosen by an integer code in the launching intent's extras: onCreate reads
 * the extras, adds the matching fragment to the container view and sets the action bar title. A
 * fragment is added only when there is no saved state, because on recreation the fragment manager
 * restores the fragments it already holds. The activity also runs fused location updates through a
 * GoogleApiClient and writes each fix to the shared static PropertyManagerApp.mLocation. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, shows or hides a
 * "network state" banner. Location updates start once the client is connected with the request
 * flag set, and stop in onPause.
 */
package in.pm.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.appointment.AppointmentListFragment;
import in.pm.android.brokerNetwork.BrokerSearchFragment;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.fragment.AddBroadcastFragment;
import in.pm.android.fragment.BroadcastDetailsFragment;
import in.pm.android.fragment.CloseCustomerDealFragment;
import in.pm.android.fragment.ClosedCustomerTabbedFragment;
import in.pm.android.fragment.ScheduleAppointmentFragment;
import in.pm.android.fragment.UnknownNumberFragment;
import in.pm.android.fragment.UserProfileFragment;
import in.pm.android.model.Broadcast;
import in.pm.android.model.Customer;
import in.pm.android.model.Property;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * Implements the connection callbacks and failure listener so it can hand itself to the client
 * builder, and LocationListener so it can receive fixes passed to requestLocationUpdates.
 */
public class MainHolderActivity extends ActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	Dao<Property, Long> propertyDao;
	ViewPager viewPager;
	TextView networkStateDisplay;
	private Serializable data;
	private Context mContext;
	/**
	 * The "" default is overwritten in onCreate by the "number" extra, which can be null when
	 * absent, so later code checks for both null and empty.
	 */
	String unknownNumber = "";
	private String type;
	private String tabType;
	private String parentId;
	private String categoryId;
	private String bundleId, customerName;
	private RoomysDatabaseHelper dbHelper;
	public static String TAG = "tag";
	public static int currentFragment = 2;
	/**
	 * Extras key for one of the screen codes below; if the key is missing, getInt returns 0, which
	 * matches no branch, so no fragment is added.
	 */
	public static String DISPLAY_PAGE = "display_page";
	int mFragmentToDisplay;
	/**
	 * Screen codes compared against mFragmentToDisplay in onCreate; the if/else chain takes the
	 * first match, so each code must stay distinct.
	 */
	public static int ADD_PROPERTY_FRAGMENT = 1234;
	public static int PROPERTY_DETAILS_FRAGMENT = 1235;
	public static int ADD_CUSTOMER_FRAGMENT = 1236;
	public static int CUSTOMER_DETAIL_FRAGMENT = 1237;
	public static int EDIT_PROPERTY_FRAGMENT = 1241;
	public static int INACTIVE_PROPERTY_LISTINGS = 1242;
	public static int INACTIVE_CUSTOMERS_LISTINGS = 1243;
	public static int SIGN_UP_FRAGMENT = 3333;
	public static int APPOINTMENT_LIST_FRAGMENT = 4444;
	public static int USER_PROFILE_FRAGMENT = 2222;
	public static int SEARCH_BROKER_FRAGMENT = 123;
	public static int PROFILE_FRAGMENT = 9999;
	public static int NOTIFICATION_FRAGMENT = 1122;
	public static int SETTINGS_FRAGMENT = 1126;
	public static int MANUAL_APPOINTMENT_FRAGMENT = 1130;
	public static int CLOSE_CUSTOMER_DEAL_FRAGMENT = 1131;
	public static int CLOSED_CUSTOMERS_TABBED_FRAGMENGT = 1132;
	public static int ADD_NEW_TYPE_FRAGMENT = 1133;
	public static int BROADCAST_DETAILS_FRAGMENT = 1134;
	public static boolean isAppointFragment = true;
	/**
	 * Read from the "noEditOption" extra; a missing key gives false, which selects the editable
	 * property details path.
	 */
	private boolean noEditOption;
	/**
	 * Separate "property" extra, read only by the read-only property details path; the other paths
	 * take their model from "data".
	 */
	private Serializable property;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// getExtras returns null when the intent carries no extras, so callers must always attach
		// a bundle or the next line throws.
		Bundle bundle = getIntent().getExtras();
		mFragmentToDisplay = bundle.getInt(DISPLAY_PAGE, 0);
		unknownNumber = bundle.getString("number");
		type = bundle.getString("type");
		tabType = bundle.getString("openTab");
		data = bundle.getSerializable("data");
		parentId = bundle.getString("parent_id");
		categoryId = bundle.getString("category_id");
		bundleId = bundle.getString("bundleId");
		customerName = bundle.getString("customerName");
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_main_holder);

		noEditOption = bundle.getBoolean("noEditOption");
		property = bundle.getSerializable("property");
		// Set up ViewPager
		viewPager = (ViewPager) findViewById(R.id.pager);
		networkStateDisplay = (TextView) findViewById(R.id.network_state_display);
		data = getIntent().getSerializableExtra("data");

		// Builds the client and the location request and resets the address and update flags to
		// false, so the flags must be set true after this call, as the next two lines do.
		buildGoogleApiClient();

		mAddressRequested = true;
		mRequestingLocationUpdates = true;
		// A freshly built client is normally not yet connected, so connect() runs; onConnected
		// then starts updates because the flag was just set to true.
		if (mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		} else
			mGoogleApiClient.connect();

		// Every branch needs savedInstanceState to be null; otherwise the restored fragment would
		// be added a second time on top of itself.
		if (savedInstanceState == null
				&& mFragmentToDisplay == ADD_PROPERTY_FRAGMENT) {

			Property data = (Property) this.data;

			// Of the fragments added here, only this one goes on the back stack, so pressing back
			// on it makes onBackPressed show the save dialog instead of closing.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new AddPropertyFragment())
					.addToBackStack(null).commit();

			restoreActionBar("ADD PROPERTY");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == EDIT_PROPERTY_FRAGMENT) {
			// The cast throws ClassCastException if the "data" extra holds another type; a missing
			// extra passes through as null.
			Property property = (Property) data;
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							EditPropertyFragment.newInstance(property)).commit();

			restoreActionBar("EDIT PROPERTY");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == ADD_CUSTOMER_FRAGMENT) {
			// A non-empty number is passed to the fragment; null and empty both fall to the other
			// branch, which passes "".
			if (unknownNumber != null && !unknownNumber.isEmpty()) {
				Customer customer = (Customer) data;
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								AddCustomerFragment.newInstance(customer, unknownNumber))
						.commit();
			} else {
				Customer customer = (Customer) data;
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								AddCustomerFragment.newInstance(customer, "")).commit();
			}

			restoreActionBar("ADD CUSTOMER");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == PROPERTY_DETAILS_FRAGMENT) {
			// With noEditOption true, the details view is built from the "property" extra in
			// read-only form; otherwise it comes from the "data" extra.
			if (noEditOption) {

				Property mProperty = (Property) property;
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								PropertyDetails.initDetailsView(mProperty,
										noEditOption)).commit();

			} else {
				Property property = (Property) data;
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								PropertyDetails.newInstance(property)).commit();

			}

			restoreActionBar("Property Details");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == CUSTOMER_DETAIL_FRAGMENT) {
			Customer customer = (Customer) data;
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							CustomerDetailFragment.newInstance(customer))
					.commit();

			restoreActionBar("Customer Details");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == INACTIVE_PROPERTY_LISTINGS) {
			// No title is set for the two inactive listings screens or the appointment list, so
			// the action bar keeps its default title.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							InactivePropertyListingsFragment.newInstance(0))
					.commit();
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == INACTIVE_CUSTOMERS_LISTINGS) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, CustomerInactiveListFragment.newInstance(0))
					.commit();
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == SIGN_UP_FRAGMENT) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, new FragmentSignUp()).commit();

			restoreActionBar("REGISTRATION");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == APPOINTMENT_LIST_FRAGMENT) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, new AppointmentListFragment()).commit();
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == USER_PROFILE_FRAGMENT) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, new UserProfileFragment()).commit();

			restoreActionBar("MY PROFILE");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == SEARCH_BROKER_FRAGMENT) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, new BrokerSearchFragment()).commit();

			restoreActionBar("SEARCH AGENTS");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == PROFILE_FRAGMENT) {
			// The fragment comes from BrokerProfileFragment.getInstance() rather than a
			// constructor.
			Fragment fragment = (BrokerProfileFragment.getInstance());

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
			restoreActionBar("AGENTS PROFILE");
			Log.d("devtag", "mainHolderActivity");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == NOTIFICATION_FRAGMENT) {

			// A non-empty "openTab" extra opens that tab; otherwise the notifications screen
			// starts on its default tab.
			if (tabType != null && !tabType.isEmpty()) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								NotificationTabsFragment.openTabInstance(tabType))
						.commit();
				restoreActionBar("NOTIFICATIONS");
			} else {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container, new NotificationTabsFragment()).commit();
				restoreActionBar("NOTIFICATIONS");
			}

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == SETTINGS_FRAGMENT) {
			// The SETTINGS code shows UnknownNumberFragment.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, UnknownNumberFragment.getInstance())
					.commit();
			restoreActionBar("SETTINGS");

		} else if (savedInstanceState == null
				&& mFragmentToDisplay == ADD_NEW_TYPE_FRAGMENT) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new AddBroadcastFragment()).commit();
			restoreActionBar("Add Inventory/requirement");
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == MANUAL_APPOINTMENT_FRAGMENT) {
			
			Customer customer = (Customer) data;
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							ScheduleAppointmentFragment.newInstance(customer))
					.commit();
			
			restoreActionBar("Schedule Appointment");
			
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == CLOSE_CUSTOMER_DEAL_FRAGMENT) {
			
			Customer customer = (Customer) data;			
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							CloseCustomerDealFragment.newInstance(customer))
					.commit();
			
			restoreActionBar("Deal Details");
			
		} else if (savedInstanceState == null
				&& mFragmentToDisplay == CLOSED_CUSTOMERS_TABBED_FRAGMENGT) {
			// Only the "customerName" extra is passed; the "data" extra is not used on this path.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							ClosedCustomerTabbedFragment.newInstance(customerName))
					.commit();
			restoreActionBar("Closed Customers");			
		}else if (savedInstanceState == null
				&& mFragmentToDisplay == BROADCAST_DETAILS_FRAGMENT) {
			
			// Casts "data" to Broadcast, so the caller must send a Broadcast for this code.
			Broadcast broadcast = (Broadcast) data;			
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							BroadcastDetailsFragment.newInstance(broadcast))
					.commit();
			
			restoreActionBar("Broadcast Details");			
		}

		// The receiver is registered in every instance, as onDestroy unregisters it; the database
		// helper is set up only on a fresh start.
		inf = new IntentFilter();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can get the last known state
		// right after registration and set the banner at start-up.
		inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(reciever, inf);
		if (savedInstanceState == null) {
			dbHelper = new RoomysDatabaseHelper(this);
			propertyDao = dbHelper.getPropertyDao();
		}

	}

	private IntentFilter inf;

	BroadcastReceiver reciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only a null active network shows the banner; any non-null NetworkInfo hides it,
			// whatever its connected state.
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				Log.i(TAG, "network unavailable");
				networkStateDisplay.setVisibility(View.VISIBLE);
			} else {
				Log.i(TAG, "network available");
				networkStateDisplay.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts updates that onPause stopped; if the client is not connected yet, onConnected
		// starts them instead.
		if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Location updates stop while the activity is paused; removeLocationUpdates needs a
		// connected client, hence the check.
		if (mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

		// These keys match the ones updateValuesFromBundle reads, so saved and restored values
		// line up.
		outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY,
				mRequestingLocationUpdates);
		outState.putParcelable(LOCATION_KEY, PropertyManagerApp.mLocation);
		outState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
		outState.putBoolean(ADDRESS_REQUESTED_KEY, mAddressRequested);
	}

	/**
	 * 10000 ms, i.e. 10 s between requested fixes; the fastest interval is half of this, 5000 ms.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
	protected static final String LOCATION_ADDRESS_KEY = "location-address";
	protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
	protected static final String LOCATION_KEY = "location-key";
	protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

	public GoogleApiClient mGoogleApiClient;

	/**
	 * Boxed Boolean: buildGoogleApiClient sets it to false and onCreate then sets it to true, so
	 * it is non-null before onResume or onConnected unboxes it.
	 */
	protected Boolean mRequestingLocationUpdates;
	protected String mLastUpdateTime;
	protected LocationRequest mLocationRequest;
	protected boolean mAddressRequested;
	private String mAddressOutput;

	/**
	 * Restores each value only when its key is present, so an absent key leaves the current field
	 * value in place; a null bundle changes nothing.
	 */
	private void updateValuesFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Update the value of mRequestingLocationUpdates from the Bundle.
			if (savedInstanceState.keySet().contains(
					REQUESTING_LOCATION_UPDATES_KEY)) {
				mRequestingLocationUpdates = savedInstanceState
						.getBoolean(REQUESTING_LOCATION_UPDATES_KEY);
			}

			// Restore the last known location from the Bundle.
			if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
				PropertyManagerApp.mLocation = savedInstanceState
						.getParcelable(LOCATION_KEY);
			}

			// Update the value of mLastUpdateTime from the Bundle.
			if (savedInstanceState.keySet().contains(
					LAST_UPDATED_TIME_STRING_KEY)) {
				mLastUpdateTime = savedInstanceState
						.getString(LAST_UPDATED_TIME_STRING_KEY);
			}
		}
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {

		// Set defaults.
		mAddressRequested = false;;
		// Clearing these on every build means each new client starts with no pending address or
		// update request.
		mAddressOutput = "";
		mRequestingLocationUpdates = false;

		// enableAutoManage ties the client to this activity's lifecycle under client id 0 and
		// routes unresolved connection errors to this activity's onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).enableAutoManage(this, 0, this)
				.addApi(Places.GEO_DATA_API).build();

		// The request is created here so it exists before any startLocationUpdates call.
		createLocationRequest();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Sets the desired interval for active location updates. This interval
		// is inexact. You may not receive updates at all if no location sources
		// are available, or you may receive them slower than requested. You may
		// also receive updates faster than requested if other applications are
		// requesting location at a faster interval.
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

		// Sets the fastest rate for active location updates. This interval is
		// exact, and your application will never receive updates faster than
		// this value.
		mLocationRequest
				.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

		// Asks for the most precise fixes available, which the fused provider may satisfy with
		// GPS.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	protected void onStart() {
		super.onStart();
		// Connects on every start, paired with the disconnect in onStop.
		mGoogleApiClient.connect();
	};

	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which is swallowed here.
			unregisterReceiver(reciever);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// With any back stack entry, back shows a non-cancelable save dialog and neither pops nor
		// finishes here; with an empty stack the default handling closes the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			SavePropertyDialog spd = new SavePropertyDialog();
			spd.setCancelable(false);
			spd.show(getSupportFragmentManager(), "Save Property");
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected");
		// getLastLocation can return null when no fix is known yet, so the shared location may be
		// null until onLocationChanged runs.
		PropertyManagerApp.mLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		if (mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Shows the same toast for every failure code, and no resolution is attempted.
		Toast.makeText(mContext, "Please check your internet", Toast.LENGTH_SHORT)
				.show();
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	// fused location
	@Override
	public void onLocationChanged(Location location) {

		Log.d("onLocationChanged", "true");
		PropertyManagerApp.mLocation = location;
		// Records the local time of day in the default locale's time format, e.g. "3:45:12 PM", as
		// the last update time.
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		Log.d("onLocationChanged", "location is " + PropertyManagerApp.mLocation);

	}

	/**
	 * Needs a connected client and a request from createLocationRequest; fixes then arrive at
	 * onLocationChanged.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	// / FRAGMENT METHODS
	public void restoreActionBar(String mTitle) {

		// Assumes the theme provides a support action bar; getSupportActionBar returns null
		// otherwise.
		ActionBar actionBar = getSupportActionBar();
		// Standard mode drops any tab or list navigation, leaving the plain title set below.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.setTitle(mTitle);
	}
}
