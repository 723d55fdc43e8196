package in.pm.android.callbacks;

/**
 * Receives the street address found by GetAddressTask, on the UI thread; null when none was found.
 */
public interface AddressFetchCallBack {
    void onAddressFetched(String address);
}
