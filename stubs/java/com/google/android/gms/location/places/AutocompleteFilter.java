// Stand-in for Google Play services' AutocompleteFilter; callers pass none (null), so it holds nothing.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
