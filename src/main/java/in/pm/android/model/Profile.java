package in.pm.android.model;

/**
 * The user's profile, held by LandingActivity and PropertyManagerApp. No caller reads a value from it.
 */
public class Profile {
}
