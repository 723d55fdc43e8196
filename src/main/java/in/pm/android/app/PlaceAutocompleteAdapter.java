/*
 * Supplies place suggestions to a text box by querying the Places autocomplete API from the
 * filter's worker thread. The filter from getFilter calls getAutocomplete, which waits up to 60
 * seconds for predictions and copies each into a PlaceAutocomplete. publishResults then swaps that
 * list into mResultList on the UI thread, and getCount and getItem read only mResultList. A query
 * with no matches, a failed query or a null constraint leaves the previous list in place and only
 * invalidates the view.
 */
package in.pm.android.app;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for an AutoCompleteTextView from the Places autocomplete API, biased to the given
 * bounds. Each item carries the place id, which callers resolve to coordinates.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete>
        implements Filterable {

    private static final String TAG = PlaceAutocompleteAdapter.class.getSimpleName();
    /**
     * The list the view shows; in this code it is only ever replaced whole, in publishResults, and
     * not edited in place.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        // Counts mResultList rather than ArrayAdapter's own storage, so items added through the
        // base adapter's methods are not shown.
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the text is cleared, returns results with the default
                // count of 0, so publishResults keeps the old list.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> list = getAutocomplete(constraint);
                    if (list != null) {
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Count 0 covers both no matches and a failed query (a null list); in both cases
                // mResultList keeps its earlier suggestions.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread and blocks on the query; null when the client is not
     * connected or the query fails.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
        // await blocks the calling thread for up to 60 seconds, which works here because
        // performFiltering runs off the UI thread.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        // The buffer is released on this failure path and again after copying, since its data is
        // held until release.
        if (!buffer.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting autocomplete prediction API call: " + buffer.getStatus().toString());
            buffer.release();
            return null;
        }
        ArrayList<PlaceAutocomplete> list = new ArrayList<>();
        // Copying the id and description out of each prediction lets the items outlive the buffer,
        // which is released right after.
        for (AutocompletePrediction prediction : buffer) {
            list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
        }
        buffer.release();
        return list;
    }

    /**
     * One suggestion: the place id and its text, which the list shows.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row.
            return description.toString();
        }
    }
}
