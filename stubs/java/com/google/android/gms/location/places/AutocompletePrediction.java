// Stand-in for Google Play services' AutocompletePrediction: a place whose words match the typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String description;
    /** Start/end pairs of the matched parts of the description. */
    private final int[] matches;

    AutocompletePrediction(String placeId, String description, int[] matches) {
        this.placeId = placeId;
        this.description = description;
        this.matches = matches;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }

    /** The description, with the matched parts in the given style when there is one. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return description;
        }
        SpannableString text = new SpannableString(description);
        for (int i = 0; i < matches.length; i += 2) {
            text.setSpan(CharacterStyle.wrap(matchStyle), matches[i], matches[i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
