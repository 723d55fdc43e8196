/*
 * Runs once per process to set up crash reporting, keep the application and its context in
 * statics, and load the saved token, mobile id and user id from "broker_preference". The
 * pending-notification count is kept in "countPreference" and re-read from there on each get. The
 * other public statics are mutable global state that any screen can read or replace.
 * getDefaultTracker builds one analytics tracker on first use and returns the same one afterwards.
 */
package in.pm.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import in.pm.android.R;
import in.pm.android.model.FiltersModel;
import in.pm.android.model.PendingReq;
import in.pm.android.model.Profile;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class PropertyManagerApp extends Application {



    private Tracker mTracker;
    private Boolean SSL=false;
    public static int appCurrentVersionCode;

    public static String token;
    public static String mobile_id;
    public static String userName;
    public static Context mContext;
    public static String USER_ID = "";
    public static FiltersModel filtersModel;
    public static List<PendingReq> mPendingReqList=new ArrayList<>();
    public static boolean isChild = false;
    public static String addressLat;
    public static String addressLong;
    public static String saveLat;
    public static String saveLong;
    public static Location mLocation;
    public static List<String> selectedPlatforms = new ArrayList<>();
    public static final LatLngBounds BOUNDS_GREATER_BANGALORE = new LatLngBounds(
            new LatLng(11.367, 76.5667), new LatLng(13.9667, 78.5667));
    private static final String PROPERTY_ID = "UA-00000000-0";
    private static PropertyManagerApp propertyManagerAppInstance;
    private static int pendingNotificationsCount=0;
    private static SharedPreferences countPreferences;
    public static Profile profile;
    public static String otherProfileId;
    public static String parentUsername;

    /**
     * Synchronized so two callers racing on first use cannot build two trackers. The tracker is
     * tagged with the "user_id" preference, or "" when none is stored.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
            SharedPreferences preferences = getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
            String userId = preferences.getString("user_id", "");
            mTracker.set("&uid", userId);

        }

        return mTracker;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Starts crash reporting before the rest of setup runs.
        Fabric.with(this, new Crashlytics());
        mContext = this;

        propertyManagerAppInstance=this;
        countPreferences = mContext.getSharedPreferences("countPreference", Context.MODE_PRIVATE);
        // A new process takes up the pending count that the last one stored.
        pendingNotificationsCount = countPreferences.getInt("count", pendingNotificationsCount);
        SharedPreferences sharedPreferences = getSharedPreferences("broker_preference",MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        mobile_id = sharedPreferences.getString("mobile_id","");
        // userName reads the same "user_id" key that the tracker uses as its user id.
        userName = sharedPreferences.getString("user_id","");
    }

    public static PropertyManagerApp getInstance(){
        return propertyManagerAppInstance;
    }

    public static int getPendingNotificationsCount() {
        // Re-reads the preference each call, so the value last written through the setter is
        // returned. Needs onCreate to have run, since it sets countPreferences.
        pendingNotificationsCount = countPreferences.getInt("count",0);
        return pendingNotificationsCount;
    }

    public static void setPendingNotificationsCount(int pendingNotificationsCount) {
        PropertyManagerApp.pendingNotificationsCount = pendingNotificationsCount;
        // apply writes to disk in the background, but the preferences object holds the new value
        // at once, so the next get already sees it.
        countPreferences.edit().putInt("count", pendingNotificationsCount).apply();
    }

}
