/*
 * Uploads a list of picture paths for one property in the background. startActionUploadPhoto packs
 * the login id, the property's server id, a Pictures object and the paths into an Intent.
 * onHandleIntent unpacks them on the worker thread, and handleActionUploadPhoto posts each path
 * through NetworkActions. For each reply it reads upload_status and writes it to every pictures
 * row matching both that path and the property id. A notification tracks progress, flags failures
 * and closes after the last path.
 */
package in.pm.android.jobs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.network.NetworkActions;
import in.pm.android.utils.NotificationHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoIntentService extends IntentService {

    /**
     * onHandleIntent compares the incoming action with this string and ignores intents carrying
     * any other action.
     */
    private static final String ACTION_UPLOAD_PHOTO = "in.pm.android.action.upload";

    /**
     * Holds the raw response of the most recent upload, which is null if that upload got no reply;
     * handleActionUploadPhoto returns it.
     */
    public String main_response;

    private RoomysDatabaseHelper dbHelper;
    private Dao<Pictures,Long> picturesDao;
    /**
     * Receives the Pictures extra as a Serializable before it is cast back.
     */
    private Serializable data;
    private NotificationHelper mNotificationHelper;


    public UploadPhotoIntentService() {
        super("UploadPhotoIntentService");
        if (mNotificationHelper==null){
            mNotificationHelper = new NotificationHelper(PropertyManagerApp.mContext);
        }

    }


    public static void startActionUploadPhoto(Context context, Property data, Pictures singlePic
    , String loginID, ArrayList<String> pictureList) {

        Intent intent = new Intent(context, UploadPhotoIntentService.class);

        intent.setAction(ACTION_UPLOAD_PHOTO);
        // The property is identified by its server id, so data must not be null here.
        String property_id = data.getServerId();
        Log.d("startActionUploadPhoto","property id is = "+property_id+",logid is "+loginID);
        intent.putExtra("log_id", loginID);
        intent.putExtra("property_id", property_id);
        // The picture is read back with getSerializableExtra, so it travels as a Serializable
        // extra.
        intent.putExtra("pictures", singlePic);
        intent.putStringArrayListExtra("picString",pictureList);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("onHandleIntent","runs");

        if (intent != null){
            // A fresh helper and DAO are created for every intent handled, before the action is
            // checked.
            dbHelper = new RoomysDatabaseHelper(this);
            picturesDao = dbHelper.getPicturesDao();
            if (intent.getAction().equals(ACTION_UPLOAD_PHOTO)) {

                final String logID = intent.getStringExtra("log_id");
                final String property_id = intent.getStringExtra("property_id");
                final ArrayList<String> stringArrayList = intent
                        .getStringArrayListExtra("picString");
                data = intent.getSerializableExtra("pictures");
                Pictures mpPictures = (Pictures) data;
                handleActionUploadPhoto(logID, property_id, stringArrayList,mpPictures);
            }
        }
    }

    private String handleActionUploadPhoto(String log,String pID,ArrayList<String> picturesArrayList,
                                        Pictures p) {

        NetworkActions na = new NetworkActions();

        // With an empty list the loop never runs, so no notification appears and the method
        // returns whatever main_response already held.
        int size = picturesArrayList.size();

        for (int i = 0; i < picturesArrayList.size(); i++) {
            // With 3 paths the progress shown is 0, 33 and 66, since i counts from zero.
            mNotificationHelper.showProgress((int) ((((float) i / (float) size) * 100.0f)));
            String singlePic = picturesArrayList.get(i);
            String response = na.uploadPhoto(log,pID,singlePic);

            main_response = response;

            if (response==null){
                mNotificationHelper.setUploadFailed();
            }else {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String upload_status = jsonObject.getString("upload_status");
                    // The comparison ignores case. A failure only flags the notification; the
                    // status is still written to the database below.
                    if (upload_status.equalsIgnoreCase("failure")){
                        mNotificationHelper.setUploadFailed();
                    }
                    // The same Pictures object is reused for every path, so after the loop it
                    // carries the last reply's status.
                    p.setUpload_status(upload_status);
                    UpdateBuilder <Pictures, Long> ub = picturesDao.updateBuilder();
                    try {
                        // Rows are matched on path plus property id, not on p's id, so every row
                        // with that pair is updated.
                        ub.where().eq("pic", picturesArrayList.get(i)).and().eq("server_id",pID);
                        ub.updateColumnValue("upload_status",p.getUpload_status());
                        ub.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The notification is closed after the last path, whatever that path's outcome was.
            if (i==picturesArrayList.size()-1){
                mNotificationHelper.close();
            }
        }

        return main_response;
    }

}
