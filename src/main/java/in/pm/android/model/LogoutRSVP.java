package in.pm.android.model;

/**
 * RSVP block of the logout reply; logout "1" means done.
 */
public class LogoutRSVP {
    private String logout;

    public String getLogout() {
        return logout;
    }

    @Override
    public String toString() {
        return "ClassPojo [logout = " + logout + "]";
    }
}
