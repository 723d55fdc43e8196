// Stand-in for Google Play services' GeoDataApi: autocomplete and place lookup over the places in /places.json.
package com.google.android.gms.location.places;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoDataApi {

    private static final String TAG = "GeoDataApi";
    private static final int MAX_PREDICTIONS = 5;
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    private List<Place> places;

    GeoDataApi() {
    }

    /** Places whose description has, for each word typed, a word starting with it; those within bounds first. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // The query is cut into lower-case runs of letters and digits. The filter argument is
        // never read, unlike Play services, which narrows predictions by it.
        List<String> typed = new ArrayList<>();
        Matcher q = WORD.matcher(query == null ? "" : query.toLowerCase(Locale.ROOT));
        while (q.find()) {
            typed.add(q.group());
        }
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        for (Place place : places()) {
            String description = place.getName() + ", " + place.getAddress();
            if (!matches(description, typed)) {
                continue;
            }
            AutocompletePrediction p = new AutocompletePrediction(place.getId(), description);
            (bounds == null || bounds.contains(place.getLatLng()) ? inside : outside).add(p);
        }
        inside.addAll(outside);
        List<AutocompletePrediction> result = inside.subList(0, Math.min(MAX_PREDICTIONS, inside.size()));
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0, null), result));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place place = find(id);
            if (place == null) {
                return new PendingResult<>(new PlaceBuffer(new Status(13, "No place with id " + id),
                        Collections.<Place>emptyList()));
            }
            found.add(place);
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0, null), found));
    }

    /** Whether each typed word starts a word of the description; false when nothing is typed. */
    private static boolean matches(String description, List<String> typed) {
        if (typed.isEmpty()) {
            return false;
        }
        String lower = description.toLowerCase(Locale.ROOT);
        for (String t : typed) {
            Matcher w = WORD.matcher(lower);
            boolean hit = false;
            while (!hit && w.find()) {
                hit = w.group().startsWith(t);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private Place find(String id) {
        for (Place place : places()) {
            if (place.getId().equals(id)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Results come from the bundled /places.json, not from Google's servers. The file is read
     * once; if reading fails, the list stays empty, or keeps the places read before the error, and
     * is not read again.
     */
    private synchronized List<Place> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = GeoDataApi.class.getResourceAsStream("/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    places.add(new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                            new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot read /places.json", e);
            }
        }
        return places;
    }
}
