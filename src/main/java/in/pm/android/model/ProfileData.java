package in.pm.android.model;

/**
 * Reply of getUsername. No caller reads a value from it.
 */
public class ProfileData {
}
