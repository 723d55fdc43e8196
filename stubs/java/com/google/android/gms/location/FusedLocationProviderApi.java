// Stand-in for Google Play services' FusedLocationProviderApi: reads and follows Android's LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix among the device's providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        // The client's connection state is never checked here or in the other methods. Play
        // services throws IllegalStateException when the client is not connected.
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for " + provider, e);
            }
        }
        return best;
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Only high accuracy listens to GPS; every other priority uses the network provider alone.
        // Each provider is registered with a minimum distance of 0.
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        int count = 0;
        for (String provider : providers) {
            if (!lm.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                lm.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
                count++;
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for " + provider, e);
            }
        }
        // With no provider registered, the request fails and the listener is not kept, so a later
        // removeLocationUpdates for it does nothing.
        if (count == 0) {
            return new PendingResult<>(new Status(8, "no location provider"));
        }
        registered.put(listener, forward);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
        return new PendingResult<>(new Status(0, null));
    }
}
