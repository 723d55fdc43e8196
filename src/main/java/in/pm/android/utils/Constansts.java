/*
 * Holds the string names shared across the app: SharedPreferences file names and the keys inside
 * them, JSON field names for request bodies, intent extra names and a few fixed values. Callers
 * pair them by role. For example, PREFERENCE_NAME names the file in which PWD and USER_ID are
 * stored, and USERNAME with DATA builds the {"data":{"username":...}} body of the logout request.
 * Each value is a wire or storage name, so changing one changes what the server receives or which
 * stored entry is read, and data saved under the old name is no longer found.
 */
package in.pm.android.utils;

/**
 * Class containing all the app-specific string constants.
 */
public class Constansts {

    /**
     * Key in the PREFERENCE_NAME file for the stored password. The change-password dialog checks
     * the current password against it and overwrites it after a successful change. PASSWORD2 has
     * the same text, so both names address the same entry.
     */
    public static final String PWD = "password";
    /**
     * Field name for the user name inside the data object of both the logout and the password
     * change requests; USER_NAME below has different text and is not interchangeable with it.
     */
    public static final String USERNAME = "username";
    public static final String ACTION="action";
    public static final String DATA="data";
    /**
     * This file, NEWS_PREFERENCE and BCFEED_PREFERENCE are the three files emptied after a
     * confirmed logout.
     */
    public static final String PREFERENCE_NAME = "broker_preference";
    public static final String COUNT_PREFERENCE = "countPreference";
    /**
     * Read as the fallback user name for logout when the in-memory name is null or empty.
     */
    public static final String USER_ID = "user_id";
    public static final String NOTIFICATION_PREFERENCE="notificationPreference";
    public static final String IS_PLATFORM_SHOWN="isPlatformScreenShown";
    public static final String PLATFORM_PREFERENCES="platformPrference";




    /*
    Bundles names for Notifications
     */
    public static final String BUNDLE_ID = "bundleId";
    public static final String SETTING_STATE = "settingState";
    public static final String DIALOG_PREFERENCE = "dialogPreference";


    //settings json
    public static final String SEARCH = "search";
    public static final String POSTING = "posting";
    public static final String GENERAL = "general";
    public static final String STATUS = "status";
    public static final String CITY = "city";
    public static final String AREA = "area";
    public static final String FILTERS="filters";

    /**
     * Read once from the pm.chat.host system property when the class is initialized; the second
     * argument is used only when that property is not set.
     */
    public static final String CHAT_BASE_URL = System.getProperty("pm.chat.host", "203.0.113.20");
    /**
     * Field name for the device id in the password change data; MOBILE_ID2 below has different
     * text.
     */
    public static final String MOBILE_ID = "mobile_id";

    //Preference for UserSettings
    public static final String USER_SETTINGS="settingsPreference";


    /**
     * Sent under APP_KEY at the top level of the password change request.
     */
    public static final String ROOMYS_APP_KEY = "YOUR_APP_KEY";
    /**
     * Top-level field naming the request kind, set to "pass_change" for a password change.
     */
    public static final String TYPE = "type";
    //json object
    public static final String APP_KEY="App_Key";



    public static final String NEWS_PREFERENCE = "newsPreference";
    public static final String LAST_NEWSFEED_OFFSET = "lastNewsfeedOffset";
    public static final String END_NEWS_FEED_ID="endNewsfeedId";

    public static final String TOKEN = "token";
    public static final String LIMIT = "limit";
    public static final String OFFSET="offset";
    public static final String LIST = "list";



    //Keys for building newsfeed json object
    public static final String START_FEED_ID = "startFeedId";
    public static final String END_FEED_ID = "endFeedId";
    public static final String REQUEST_TAB="requestTab";
    public static final String NOTIFICATION_SEEN="notificationsSeen";

    //Broadcast feed related Strings
    public static final String BCFEED_PREFERENCE = "broadcastFeedPreferences";
    public static final String LAST_BCFEED_OFFSET = "bcfeedcount";
    public static final String PROPERTY_FOR= "property_for";
    public static final String RATING="rating";


    //Keys for searchJson
    public static final String HOUSE_TYPE = "houseType";
    public static final String CATEGORY_ID = "category_id";

    //Property Categories
    public static final String PPIC="ppic";



    //Stop Loading NewsFeed
    public static final String STOP_LOADING_NEWSFEED="stopLoadingNewsfeed";

    //HashMap keys for Json
    public static final String MOBILE_ID2 = "mobileId";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "pwd";
    public static final String APT_TIME = "apt_time";
    public static final String APT_DATE="apt_date";
    public static final String APPOINTMENT_TYPE = "appointment_type";
    public static final String APT_TYPE_CUSTOMER = "customer";
    public static final String CUSTOMER_ID = "customerId";
    public static final String APP_VERSION="appVersion";
    public static final String CUSTOMER_NAME="customerName";
    public static final String PIN = "pin";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    /**
     * OLD_PWD carries the current password and NEW_PWD the re-entered new password in the password
     * change data.
     */
    public static final String OLD_PWD = "old_pass";
    public static final String NEW_PWD = "new_pass";
    public static final String PASSWORD2 = "password";
    public static final String ADDRESS = "address";
    public static final String APT_BROKER_MSG = "brokerMessage";
    public static final String MESSAGE= "message";
    public static final String OPEN_TAB="openTab";

    //for returning from Notification Intent
    public static final String IS_CHILD = "isChild";
    public static final String NOTFICATION_TAB_SCREEN = "notificationTabsScreen" ;




    public static final String PROFILE_ID = "profile_id";
    public static final String PROPERTY_ID = "property_id";
    public static final String FREIND_ID = "friendId";
    public static final String CUSTOMER_ID2 = "customer_id";
    public static final String CUSTOMER_NAME2 = "customer_name";
    public static final String CUSTOMER_PHONE2= "customer_phone";
    public static final String PARENT_ID= "parent_id";


    //values for Content Json Object

    public static final String BHK = "bhk";
    public static final String RENT = "rent";
    public static final String DEPOSIT = "deposit";
    public static final String PIC="pic";
    public static final String PROPERTY="property";
    public static final String CONNECT_STATUS="connectStatus";
    public static final String IS_SHORTLISTED = "isShortlisted";
    public static final String UPLOAD_PLATFORMS = "uploadPlatforms";
    public static final String OPEN_FRAGMENT = "openFragment";


    //Notifications
    public static final String NOTIFICATION="Notification";
    public static final String COUNT="count";
    public static final String UPDATING="updating";
    public static final String MODEL="model";
    public static final String URL="url";


    public static final String FEED_ID = "feedId";
    public static final String CONNECT_REQUEST = "connectRequest";

    /**
     * Boolean intent extra, set to true on the LoginActivity intent after a confirmed logout.
     */
    public static final String IS_LOGOUT_NEEDED = "isLogoutNeeded";


    public static final String SERVER_ID = "serverId";
    public static final String DATE_TIME = "dateTime";
    public static final String NAME = "name";

    public static final String NO_EDIT_OPTION = "noEditOption";

    public static final String STOP_LOADING_BCFEED = "stopLoadingBcFeed";


}
