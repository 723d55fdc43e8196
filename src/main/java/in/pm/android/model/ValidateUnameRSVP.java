package in.pm.android.model;

/**
 * RSVP block of the username check reply. No caller reads a value from it.
 */
public class ValidateUnameRSVP {
}
