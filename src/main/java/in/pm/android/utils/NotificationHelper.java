/*
 * Drives one upload progress notification. Every method posts under the same fixed id, so each
 * call replaces the previous one: showProgress updates a 0 to 100 bar, and close or
 * setUploadFailed swaps in a final text with the bar removed.
 */
package in.pm.android.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import in.pm.android.R;

public class NotificationHelper {

    private final NotificationManager mNotifyManager;
    private final NotificationCompat.Builder mBuilder;
    private Context mContext;
    private final int id = 1;


    public NotificationHelper(Context context) {

        this.mContext = context;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("Picture Upload").setContentText("Picture Upload in progress").setSmallIcon(R.mipmap.ic_launcher);
    }

    public void showProgress(int progress){


        // The notification is posted before the new progress is set, so each post shows the value
        // from the previous call, and the first shows no bar at all.
        mNotifyManager.notify(id, mBuilder.build());
        Log.d("upload","progress"+progress);
        mBuilder.setProgress(100, progress, false);
            }

            public void close(){
                mBuilder.setContentText("Upload complete").setProgress(0,0,false);
                mNotifyManager.notify(id, mBuilder.build());
            }

    public void setUploadFailed() {
        mBuilder.setContentText("Upload Failed").setProgress(0,0,false);
        mNotifyManager.notify(id, mBuilder.build());
    }
}
