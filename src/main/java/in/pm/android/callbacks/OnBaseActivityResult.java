package in.pm.android.callbacks;

import android.content.Intent;

/**
 * Hands an activity result of LandingActivity on to the screen that registered for it.
 */
public interface OnBaseActivityResult {
    void onBaseActivityResult(int requestCode, int resultCode, Intent data);
}
