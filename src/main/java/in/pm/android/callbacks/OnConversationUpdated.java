package in.pm.android.callbacks;

/**
 * Told when the chat conversations have changed.
 */
public interface OnConversationUpdated {
    void onConversationUpdated();
}
