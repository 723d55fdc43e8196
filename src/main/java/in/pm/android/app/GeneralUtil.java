package in.pm.android.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.UpdateBuilder;

import in.pm.android.R;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.jobs.UploadPhotoIntentService;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.UploadPropertyResponse;
import in.pm.android.task.ClearDbtask;
import in.pm.android.widgets.SingleButtonCustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Static helpers shared across the app: network and GPS checks with their alerts, logout, the
 * property upload, dates for EXIF and closings, and bitmap handling for the photo uploads.
 */
public class GeneralUtil {

    private static final String TAG = GeneralUtil.class.getSimpleName();
    /**
     * Pictures are decoded down to at most this many pixels on their longer side before upload.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks the user to turn the network on. Posted to the UI thread, since ClearDbtask calls it
     * from a worker thread.
     */
    public static void showInternetDisabledAlertToUser(final Context context) {
        showSettingsAlert(context, "Internet is disabled in your device. Would you like to enable it?",
                "Go to Settings", Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static void showGPSDisabledAlertToUser(Context context) {
        showSettingsAlert(context, "GPS is disabled in your device. Would you like to enable it?",
                "Enable GPS", Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private static void showSettingsAlert(final Context context, final String message, final String button,
                                          final String settingsAction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                context.startActivity(new Intent(settingsAction));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Logs out on the server, wipes the local data and opens the login screen; the context must
     * be the Activity to finish.
     */
    public static void performLogout(Context context) {
        new ClearDbtask(context).execute();
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when there is no store app.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void sendScreenImageName(Tracker tracker, String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        tracker.setScreenName("Screen --> " + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Blocks until the place is looked up, so it must run off the UI thread. Null when the place
     * is unknown.
     */
    public static LatLng getLatLongFromPlaceId(String placeId) {
        GoogleApiClient client = new GoogleApiClient.Builder(PropertyManagerApp.mContext)
                .addApi(Places.GEO_DATA_API)
                .build();
        PlaceBuffer places = Places.GeoDataApi.getPlaceById(client, placeId).await(60, TimeUnit.SECONDS);
        try {
            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                return places.get(0).getLatLng();
            }
            Log.e(TAG, "Place lookup failed: " + places.getStatus().toString());
            return null;
        } finally {
            places.release();
        }
    }

    /**
     * Today's date as EXIF's GPS date stamp wants it, in UTC, e.g. "2017:03:05".
     */
    public static String giveDate() {
        return utcFormat("yyyy:MM:dd");
    }

    /**
     * The time as EXIF's GPS time stamp, in UTC, e.g. "14:05:09".
     */
    public static String giveTime() {
        return utcFormat("HH:mm:ss");
    }

    private static String utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The time of a customer's closing, shown in the closure history, e.g. "05/03/2017 14:05:09".
     */
    public static String giveDate2() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Decodes the picture at path, scaled down by powers of two until its longer side is at most
     * MAX_IMAGE_SIDE. Null when it cannot be decoded.
     */
    public static Bitmap reduceImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a content:// address or a file path through the content resolver; null when it
     * cannot be read.
     */
    public static Bitmap getBitmapFromUri(String path, Context context) {
        Uri uri = path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path));
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The centred square of the bitmap, as large as its shorter side; null for null.
     */
    public static Bitmap cropBitmapToSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Posts a stored property to the server, type "posting" for a new one and "updating" for an
     * edit. On status "1" the server's id is kept on the property row and on its picture rows,
     * and picPaths are uploaded by UploadPhotoIntentService; "3" is a login conflict.
     */
    public static void uploadUpdateProperty(final Context context, final Property property,
                                            final ArrayList<String> picPaths, final Pictures pictures, String mode) {
        JSONObject body = new JSONObject();
        try {
            // The body is {"type": mode, "data": {property fields}}, the property going through
            // Gson as AddCustomerFragment sends a customer.
            body.put("type", mode);
            body.put("data", new JSONObject(new Gson().toJson(property)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TypedInput typedBody = null;
        try {
            typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new RetrofitClient().getBrokerNetworkApiService().addProperty(PropertyManagerApp.token, typedBody,
                new Callback<UploadPropertyResponse>() {
                    @Override
                    public void success(UploadPropertyResponse uploadResponse, Response response) {
                        String status = uploadResponse == null ? null : uploadResponse.getStatus();
                        if ("1".equals(status)) {
                            if (uploadResponse.getPropertyId() != null) {
                                property.setServerId(uploadResponse.getPropertyId());
                            }
                            storeServerId(context, property);
                            if (picPaths != null && !picPaths.isEmpty()) {
                                UploadPhotoIntentService.startActionUploadPhoto(context, property, pictures,
                                        PropertyManagerApp.userName, picPaths);
                            }
                        } else if ("3".equals(status)) {
                            showLoginConflict(context);
                        } else {
                            Toast.makeText(context, "Property upload failed, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.d(TAG, "error = " + retrofitError.toString());
                        if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            Toast.makeText(context, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes the property (with its server id and save location) and sets the server id on every
     * picture row of that property, which the photo upload matches on.
     */
    private static void storeServerId(Context context, Property property) {
        RoomysDatabaseHelper helper = new RoomysDatabaseHelper(context);
        try {
            helper.getPropertyDao().update(property);
            UpdateBuilder<Pictures, Long> ub = helper.getPicturesDao().updateBuilder();
            ub.where().eq("property_id", property.getId());
            ub.updateColumnValue("server_id", property.getServerId());
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    private static void showLoginConflict(final Context context) {
        SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!",
                "You will be logged out, login back to continue using the app.", "Logout");
        logoutDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        logoutDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.okBtn) {
                    performLogout(context);
                }
            }
        });
    }
}
