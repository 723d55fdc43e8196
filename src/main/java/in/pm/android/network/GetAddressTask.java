package in.pm.android.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import in.pm.android.callbacks.AddressFetchCallBack;

import java.io.IOException;
import java.util.List;

/**
 * Turns a location into a street address with Android's Geocoder, off the UI thread, and hands
 * it to the callback on the UI thread (null when no address was found).
 */
public class GetAddressTask extends AsyncTask<Location, Void, String> {

    private static final String TAG = GetAddressTask.class.getSimpleName();
    private Context mContext;
    private AddressFetchCallBack mCallBack;

    public GetAddressTask(Context context, AddressFetchCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(Location... params) {
        Location location = params[0];
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            // The address lines joined, e.g. "12 MG Road, Bengaluru, Karnataka 560001".
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "geocoder failed " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        mCallBack.onAddressFetched(address);
    }
}
