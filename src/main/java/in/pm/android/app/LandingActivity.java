/*
 * Hosts the main broker screen: it swaps content fragments into one container when a drawer item
 * is picked, when an action-bar button is tapped, or when an incoming intent carries an extra. It
 * also shows an unseen-notification badge in a custom action bar. On creation it counts unseen
 * rows in two local tables and switches a call receiver component on or off from a saved setting.
 * It records the installed version, then either starts analytics, a server version check and a
 * pending-photo upload for a logged-in user, or sends the user to login. While the screen is
 * resumed, a broadcast receiver recomputes the badge count. Back presses pop the fragment back
 * stack and ask before leaving from the last entry.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.appointment.AppointmentListFragment;
import in.pm.android.callbacks.OnBaseActivityResult;
import in.pm.android.chat.ui.ConversationActivity;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.fragment.ClosedCustomersFragment;
import in.pm.android.fragment.UserProfileFragment;
import in.pm.android.jobs.UploadPendingPhotos;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.GeneralNotify;
import in.pm.android.model.GetVersionCodeResponse;
import in.pm.android.model.Profile;
import in.pm.android.receiver.UnknownCallReceiver;
import in.pm.android.widgets.InfoDialogsFragment;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class LandingActivity extends BaseActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,View.OnClickListener {

	public static Profile userProfile;
    /**
     * Action string the count receiver filters on; any broadcast with this action makes the
     * activity recount unseen rows and redraw the badge.
     */
    public static final String UPDATE_NOTIFI_COUNT = "updateCount";
	private static final String TAG = LandingActivity.class.getSimpleName();
	/**
	 * Stays null until this activity commits a fragment transaction; onBackPressed treats null as
	 * "nothing pushed yet" and falls back to default back handling.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction  fragmentTransaction;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private OnBaseActivityResult mActivityResult;
	private applyFilterListener listener;
	private Tracker mTracker;
	/**
	 * Replaced by the activity title in onCreate and later used as the back stack entry name for
	 * drawer picks and as the restored action bar title.
	 */
	private CharSequence mTitle="home";
	private TextView abMarketPlace,abChatView,abNotificationView, countTv;
	private Dao<GeneralNotify, Long> generalNotifyLongDao;
    private Dao<BrokerRequest, Long> brokerRequestLongDao;
	private RoomysDatabaseHelper databaseHelper;
	/**
	 * lastSelectedPosition starts at 1, so a first drawer pick of position 1 commits nothing;
	 * count holds the badge number, the sum of both unseen lists.
	 */
	private int lastSelectedPosition = 1,count;
	private List<GeneralNotify> generalNotifyUnseenList = new ArrayList<>();
    private List<BrokerRequest> brokerRequestUnseenList = new ArrayList<>();
    private BroadcastReceiver updateCountReceiver;
    private IntentFilter intentFilter;
	private SharedPreferences userPreferences, settingsPreferences, platformPreferences, featuresDialogPreferences;
	private ComponentName componentName;
	private String appVersionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		PropertyManagerApp application = (PropertyManagerApp) getApplication();
		mTracker = application.getDefaultTracker();


        // When launched with openFragment set to "notificationTabsScreen", the notification tabs
        // are placed in the container and pushed on the back stack before the rest of setup runs.
        if(getIntent() != null && "notificationTabsScreen".equals(getIntent().getStringExtra("openFragment"))){
			Fragment fragment = NotificationTabsFragment.getInstance();

			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment).addToBackStack("notifiation");
			fragmentTransaction.commit();
        }

        // The helper opened here is closed in onDestroy; both DAOs must exist before
        // showLatestCount runs a few lines below.
        databaseHelper = new RoomysDatabaseHelper(this);
        generalNotifyLongDao = databaseHelper.getGeneralNotifyLongDao();
        brokerRequestLongDao = databaseHelper.getBrokerRequestLongDao();

        // Built once and reused by every registerReceiver call in onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_NOTIFI_COUNT);
        // Runs before initActionBar, and showLatestCount itself calls initActionBar, so the action
        // bar is built twice during creation, the first time with the badge count already known.
        showLatestCount();

		initActionBar();

		componentName = new ComponentName(this, UnknownCallReceiver.class);

		userPreferences = getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
		settingsPreferences = getSharedPreferences("settingsPreference", Context.MODE_PRIVATE);
		platformPreferences = getSharedPreferences("platformPrference", Context.MODE_PRIVATE);
		featuresDialogPreferences = getSharedPreferences("dialogPreference", Context.MODE_PRIVATE);


		// The drawer fragment comes from the layout, so setUp can bind it to the drawer layout
		// only after setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

        /** Disabling the unknown call receiver by default */
		getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		int status = getPackageManager().getComponentEnabledSetting(componentName);
		Log.d(TAG, "receiver status = " + status);

		// The saved settingState flag decides the final state of the call receiver; DONT_KILL_APP
		// keeps the running process alive while the component state changes.
		if(settingsPreferences.getBoolean("settingState", false)) {
			getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			if(status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				Log.d(TAG, "receiver is enabled");
			}
		} else {
			getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			if(status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				Log.d(TAG, "receiver is disabled");
			}
		}

//        get app version
		try {
			// The version code goes into an app-wide static that the server check compares
			// against, so this must run before checkForVersionCode; the version name is what gets
			// sent to the server.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			PropertyManagerApp.appCurrentVersionCode = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
			Log.d(TAG, "app current version code " + PropertyManagerApp.appCurrentVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		String rent = "60,000";
		rent = rent.replaceAll(",", "");
		System.out.println("rent is " + rent);

		// An empty user_id means no logged-in user, so the login screen opens and this activity
		// finishes; finish() does not return, so the rest of onCreate still runs.
		if(!userPreferences.getString("user_id", "").isEmpty()) {
			sendAppOpenEvent();
			checkForVersionCode();
			PropertyManagerApp.userName = userPreferences.getString("user_id", "");
			UploadPendingPhotos.startUploadPendingPics(this);
		}else {
			Intent loginScreen = new Intent(LandingActivity.this, LoginActivity.class);
			startActivity(loginScreen);
			finish();
		}

		// Google analytics screen
		sendScreenImageName("Navigation Drawer");

        // Created at the end of onCreate and registered in onResume, which the lifecycle calls
        // after onCreate, so the field is set by the time it is registered.
        updateCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null && intent.getAction()!=null){
                    if (intent.getAction().equals(UPDATE_NOTIFI_COUNT)){
                        showLatestCount();
                    }
                }
            }
        };

    }

    /**
     * Queries both tables for rows whose isSeen column is false. If a query throws, the previous
     * list for that table is kept, so the count falls back to its last known value. The action bar
     * is then rebuilt so the badge shows the new total.
     */
    private void showLatestCount() {
        try {
            QueryBuilder<GeneralNotify, Long> generalNotifyLongQueryBuilder = generalNotifyLongDao.queryBuilder();
            generalNotifyLongQueryBuilder.where().eq("isSeen",false);
            generalNotifyUnseenList = generalNotifyLongQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            QueryBuilder<BrokerRequest, Long> brokerRequestLongQueryBuilder = brokerRequestLongDao.queryBuilder();
            brokerRequestLongQueryBuilder.where().eq("isSeen",false);
            brokerRequestUnseenList = brokerRequestLongQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // For example, 3 unseen general notifications and 2 unseen broker requests give a badge of
        // 5.
        count = generalNotifyUnseenList.size() + brokerRequestUnseenList.size();
        initActionBar();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Registered on every resume and unregistered in onStop; onStop catches the exception
        // raised when the receiver is not registered.
        registerReceiver(updateCountReceiver,intentFilter);
        showLatestCount();
	}

	/**
	 * Posts a UTF-8 JSON body holding the installed version name, with the app token, and handles
	 * the reply asynchronously. A newer server code shows an update dialog; otherwise the
	 * new-features dialog appears once, if not shown before.
	 */
	private void checkForVersionCode() {
		RetrofitClient retroClient = new RetrofitClient();
		JSONObject body = new JSONObject();

		try {

			body.put("appVersion", appVersionName);
			try {
				TypedInput typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));

				ApiService apiService = retroClient.getBrokerNetworkApiService();
				apiService.getVersionCode(PropertyManagerApp.token, typedInput, new retrofit.Callback<GetVersionCodeResponse>() {
					@Override
					public void success(GetVersionCodeResponse versionCodeResponse, Response response) {
						if(versionCodeResponse != null) {
							String versionCode = versionCodeResponse.getLatestVersionCode();
							if(versionCode != null) {
								// The latest code arrives as a string and is compared as an
								// integer; for example, "25" against an installed 24 shows the
								// update dialog, while "24" goes to the features check.
								int serverVersionCode = Integer.parseInt(versionCode);

								if(serverVersionCode > PropertyManagerApp.appCurrentVersionCode) {
									SingleButtonCustomDialog exitDialog = SingleButtonCustomDialog.newInstance("Update Available", "A newer version of Property Manager is available on Google Playstore", "Update App");
									exitDialog.show(fragmentManager, "");

									exitDialog.setCancelable(true);
									exitDialog.setBtnListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(v.getId() == R.id.okBtn) {
												GeneralUtil.openPlayStore(LandingActivity.this);
											}
										}
									});

								} else {
									// The features dialog is reached only when the server code is
									// not newer, and only while the stored flag is still false.
									if(!featuresDialogPreferences.getBoolean("isPlatformScreenShown", false)) {
										showNewFeaturesDialog();
									}
								}
							}
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d(TAG, "error = " + retrofitError.toString());
						// Only network-kind failures produce a toast; other failure kinds are
						// logged only.
						if(retrofitError.getKind() != null) {
							if(retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
								Toast.makeText(LandingActivity.this, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
							}
						}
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
	 * Sets the stored flag before showing anything, so the dialog is offered at most once while
	 * the preferences persist. It locks the screen to portrait and adds the version name to the
	 * title only when one is present.
	 */
	private void showNewFeaturesDialog() {
		featuresDialogPreferences.edit().putBoolean("isPlatformScreenShown", true).apply();
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName() , 0 );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = packageInfo.versionName;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(versionName != null && !versionName.isEmpty()) {
			builder.setTitle("What's new in Property Manager v" + versionName);
		}
		builder.setMessage(R.string.new_features_v2_2);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Installs the custom action bar layout and looks its views up again from the bar's current
	 * custom view. Every call replaces the custom view, so countTv and the click listeners always
	 * belong to the latest one. The badge is made visible only when count is above zero; otherwise
	 * it keeps the layout's default visibility.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			View customActionBar = LayoutInflater.from(this).inflate(R.layout.ab_landing_layout,null);
			abChatView = (TextView)customActionBar.findViewById(R.id.ab_chat);
			abNotificationView = (TextView)customActionBar.findViewById(R.id.ab_notification);
			actionBar.setCustomView(R.layout.ab_landing_layout);
			 actionBar.setDisplayHomeAsUpEnabled(true);
			 actionBar.setDisplayShowTitleEnabled(false);
			 actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			 actionBar.setHomeAsUpIndicator(R.mipmap.ic_drawer);
			
			
			View v = getSupportActionBar().getCustomView();
			
			abChatView = (TextView)v.findViewById(R.id.ab_chat);
			
			
			abNotificationView = (TextView)v.findViewById(R.id.ab_notification);
			countTv = (TextView)v.findViewById(R.id.notificationCountTv);
            if (count>0){
                countTv.setVisibility(View.VISIBLE);
                countTv.setText(String.valueOf(count));
            }
			
			// Each tap is recorded as an analytics event before the conversation screen opens.
			v.findViewById(R.id.ab_chat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Chat button")
                            .build());

                    startActivity(new Intent(LandingActivity.this, ConversationActivity.class));

				}
			});
			
			// Hides the badge and zeroes count only in memory; the database rows are not touched
			// here, so the next recount brings the number back unless the rows have been marked
			// seen elsewhere.
			v.findViewById(R.id.ab_notification).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Notification")
                            .build());
					countTv.setVisibility(View.GONE);
                    count = 0;

					Fragment fragment = NotificationTabsFragment.getInstance();

					fragmentManager = getSupportFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment).addToBackStack("notifiation");
					fragmentTransaction.commit();
				}
			});
			
		}
	}
	
	
	/**
	 * Ignores a pick of the same position as last time. Positions 0 and 1 both show the home
	 * fragment. Position 6 logs out, or shows an internet alert when offline, and then also shows
	 * home, because no fragment was chosen. Each commit is pushed on the back stack under the
	 * current title.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments

        /** boolean to check if user is child */
		boolean isChild = getSharedPreferences("broker_preference", MODE_PRIVATE)
				.getBoolean("isChild",false);
		
		Fragment fragment = null;
		if(lastSelectedPosition != position){

			lastSelectedPosition = position;
			switch (position) {
                case 0:
					fragment = HomeFragment.getInstance();

					break;
				case 1:
                    fragment = HomeFragment.getInstance();
					break;
                case 2: //User Profile
						fragment = UserProfileFragment.getInstance();
					break;
				case 3:
					fragment = ClosedCustomersFragment.getInstance();
					break;
				case 4:
					fragment = InactivePropertyListingsFragment.getInstance();
					break;
				case 5:
					fragment = new AppointmentListFragment();
					break;
				case 6:
					if (GeneralUtil.isNetworkAvailable(this))
						GeneralUtil.performLogout(this);
					else
						GeneralUtil.showInternetDisabledAlertToUser(this);
					break;
			}

			// Covers position 6 and any position not listed in the switch, so a transaction always
			// has a fragment to show.
			if (fragment==null){
				fragment = HomeFragment.getInstance();
			}

			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment).addToBackStack(mTitle.toString());
			fragmentTransaction.commit();
		}
	}

	/**
	 * Gives hosted fragments access to this activity's support action bar.
	 */
	public ActionBar getLandlingActionBar(){
		return getSupportActionBar();
	}

	/**
	 * Switches the bar back to standard navigation with a visible title set to mTitle; it assumes
	 * the support action bar exists.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	/**
	 * Forwards every result to the registered result callback first, then notifies the filter
	 * listener; either may be unset, and only the most recently set instance of each is called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mActivityResult!=null)
            mActivityResult.onBaseActivityResult(requestCode, resultCode,
                    data);

		if (listener!=null)
			listener.applyFilterCallback();
	}
	
	
	public void setBaseActivityResult(OnBaseActivityResult mActivityResult) {
		this.mActivityResult = mActivityResult;
	}
	
	
	public void setApplyFilterCallback(applyFilterListener listener) {
		this.listener = listener;
	}


	/**
	 * Implemented by whoever registers through setApplyFilterCallback; it is called after every
	 * activity result.
	 */
	public static interface applyFilterListener {
		public void applyFilterCallback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * An open drawer is closed first. With no fragment manager yet, default back handling runs.
	 * Otherwise, a single back stack entry triggers an exit confirmation, and more entries are
	 * popped one at a time.
	 */
	@Override
	public void onBackPressed() {
		if(mNavigationDrawerFragment.isDrawerOpen()){
			mNavigationDrawerFragment.closeDrawer();
		}else{
            if (fragmentManager==null){
                super.onBackPressed();
            }else{
				// Resetting to 0 means a later drawer pick of any nonzero position, including the
				// one already showing, commits a new fragment.
				lastSelectedPosition=0;
                if (fragmentManager.getBackStackEntryCount() == 1){
                    final InfoDialogsFragment exitDialog = InfoDialogsFragment.newInstance("Are you sure to exit Hashprop ?", "Yes", "No", false);
                    exitDialog.show(fragmentManager, "");
                    exitDialog.setLeftListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The first button clears the shared filters, records the close event
                            // and finishes the activity; the second only dismisses the dialog.
                            if (v.getId() == R.id.button1) {
                                PropertyManagerApp.filtersModel = null;
                                sendAppCloseEvent();
                                finish();
                            }
                            if (v.getId() == R.id.button2) {
                                exitDialog.dismiss();
                            }
                        }
                    });

                }else{
                    fragmentManager.popBackStack();
                }
            }

		}
	}

	/**
	 * Screen names are sent with a "Screen --> " prefix, so reports list them under that prefix.
	 */
	private void sendScreenImageName(String screenName) {
		Log.i(TAG, "Setting screen name: " + screenName);
		mTracker.setScreenName("Screen --> " + screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void sendAppOpenEvent() {
		mTracker.send(new HitBuilders.EventBuilder()
				.setAction("Open App")
				.setCategory("Launch App")
				.setLabel("Home Screen")
				.build());
	}

	private void sendAppCloseEvent() {
		mTracker.send(new HitBuilders.EventBuilder()
				.setAction("Exiting App")
				.setCategory("Exit App")
				.setLabel("Close App")
				.build());
	}

    /**
     * The null check covers a stop before the receiver is created, and the catch covers
     * unregistering a receiver that is not currently registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (updateCountReceiver!=null){
            try {
                unregisterReceiver(updateCountReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        if (databaseHelper != null && databaseHelper.isOpen()) {
            databaseHelper.close();
        }
    }
}
