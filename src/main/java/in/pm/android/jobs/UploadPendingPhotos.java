/*
 * Retries uploads for pictures whose stored upload_status is "failure". onHandleIntent queries
 * those rows through the ORMLite pictures DAO, then uploadPendingPics sends each one through
 * NetworkActions and writes the status the server returns back to that row by id. A notification
 * shows progress while the loop runs and is closed after the last picture. The work runs on the
 * IntentService worker thread, and startUploadPendingPics starts it.
 */
package in.pm.android.jobs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;
import in.pm.android.network.NetworkActions;
import in.pm.android.utils.NotificationHelper;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPendingPhotos extends IntentService {

    private RoomysDatabaseHelper dbHelper = new RoomysDatabaseHelper(this);
    /**
     * The DAO is fetched once per service instance during field initialization, and both methods
     * below use it.
     */
    private Dao<Pictures, Long> picturesLongDao = dbHelper.getPicturesDao();
    private NotificationHelper mNotificationHelper;

    public UploadPendingPhotos() {
        super("UploadPendingPhotos");
        if (mNotificationHelper==null){
            // The helper is built from the application-wide context held by PropertyManagerApp,
            // not from this service.
            mNotificationHelper = new NotificationHelper(PropertyManagerApp.mContext);
        }
    }


    public static void startUploadPendingPics(Context context){
        Intent intent = new Intent(context, UploadPendingPhotos.class);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        QueryBuilder<Pictures,Long> builder = picturesLongDao.queryBuilder();

        try {
            builder.where().eq("upload_status","failure");
            List<Pictures> pictures = builder.query();
            int size = pictures.size();
            Log.d("UploadPendingPhotos","pending photos to b uploaded = "+size);

            if (size != 0) {
                for (int i = 0; i<pictures.size();i++){

                    // The float casts avoid integer division, which would give 0 for every item.
                    // With 4 pictures this shows 0, 25, 50 and 75, so 100 is never shown before
                    // close.
                    mNotificationHelper.showProgress((int) ((((float) i / (float) size) * 100.0f)));
                    pictures.get(i).getId();
                    uploadPendingPics(pictures.get(i));
                    // The notification closes only after the last picture's upload has returned.
                    if (i==pictures.size()-1){
                        mNotificationHelper.close();
                    }
                }
            }
        } catch (SQLException e) {
            // If the query fails, nothing is uploaded and no progress is shown.
            e.printStackTrace();
        }
    }

    private void uploadPendingPics(final Pictures singlePic){

        String user_id = PropertyManagerApp.userName;
        Log.d("uploadPendingPics","login id is "+ user_id+", property id is "+singlePic.getServer_id());
        NetworkActions na = new NetworkActions();
        // The upload uses the app-wide user name, the picture's server_id as the property id, and
        // the stored pic value.
        String response = na.uploadPhoto(user_id,singlePic.getServer_id(),singlePic.getPic());

        Log.d("uploadPendingPics","response is "+response);

        // With no response the row is not touched, so it keeps "failure" and is picked up again on
        // the next run.
        if (response==null){
            mNotificationHelper.setUploadFailed();
        }else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when the key is absent; that is caught below and
                // the row stays unchanged.
                String upload_status = jsonObject.getString("upload_status");
                singlePic.setUpload_status(upload_status);
                Log.d("uploadPendingPics","upload status is "+singlePic.getUpload_status());
                UpdateBuilder <Pictures, Long> ub = picturesLongDao.updateBuilder();
                try {
                    // Only the upload_status column of the row with this id is rewritten, to
                    // whatever status the server returned.
                    ub.where().eq("id", singlePic.getId());
                    ub.updateColumnValue("upload_status",upload_status);
                    ub.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
