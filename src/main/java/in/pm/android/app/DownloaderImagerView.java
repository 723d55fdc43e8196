package in.pm.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * An ImageView that serves as a Picasso Target. It shows the loaded bitmap, writes it as a JPEG
 * under Pictures/PropertyManager, and for http URLs stores the local path in the matching pictures
 * row.
 */
public class DownloaderImagerView extends ImageView implements Target{
    private String imageName;
    Context mContext;
    public String serverId="";
    public Long imageId;
    RoomysDatabaseHelper dbHelper;
    Dao<Pictures, Long> picturesLongDao;
    private String mPicurl;
    public DownloaderImagerView(Context context) {
        super(context);
        mContext=context;
    }

    public DownloaderImagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public DownloaderImagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Log.d("onBitmapLoaded","runs");
        this.setImageBitmap(bitmap);
        saveBitmapToDb(bitmap);

    }

    private void saveBitmapToDb(final Bitmap bitmap) {
        Log.d("saveBitmapToDb", "runs");
        StringBuilder builder = new StringBuilder();
        File file;
        String imageFilePath = "";
        File imageFile;
        // The file name comes from setImagename. For example, serverid "42" with imagePos 3 gives
        // "42_image_3.jpeg".
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PropertyManager");
        // If the directory can't be made, imageFilePath stays empty and the row keeps its URL.
        if (file.isDirectory() || file.mkdirs()) {
            // if the directory exists or was just created, save the image here.
            imageFile = new File(builder.append(file.getPath()).append(File.separator).append(imageName).toString());
            imageFilePath = imageFile.toString();
            // write the image to the file
            try {

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                Log.i("in save()", "after outputstream");
                // Quality 100. A failed write is only logged, and the path is still recorded
                // below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("saveBitmapToDb", "image file is " + imageFile.toString()+" and imageName set is "+imageName);
        }
        dbHelper=new RoomysDatabaseHelper(mContext);
        picturesLongDao=dbHelper.getPicturesDao();
        // Only rows loaded from http URLs get their pic column replaced with the local path, once
        // there is one. mPicurl comes from setImagename, so that must run before a bitmap arrives.
        if(mPicurl.startsWith("http") && !imageFilePath.isEmpty()){
            UpdateBuilder<Pictures, Long> ub = picturesLongDao.updateBuilder();
            try {
                ub.updateColumnValue("pic", imageFilePath);
                    // set the criteria like you would a QueryBuilder
                ub.where().eq("server_id",serverId).and().eq("id",imageId);
                    // update the database and return the number of rows changed
                ub.update();
                Log.d("Update Builder", "updating pic database");
            }catch (SQLException s){
                s.printStackTrace();
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {

    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
    /**
     * Must be called before the load starts, because the name, both keys and the URL are all read
     * when the bitmap arrives.
     */
    public void setImagename(String serverid,int imagePos,Long picId,String picurl){
        Log.d("setImagename","runs");
        this.imageName=serverid+"_image_"+imagePos+".jpeg";
        serverId=serverid;
        this.imageId=picId;
        mPicurl=picurl;
    }

}
