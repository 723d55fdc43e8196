package in.pm.android.model;

/**
 * RSVP block of the password, profile, sign-up, username and OTP replies; status 1 is success.
 * signup_id comes with the sign-up reply and goes with the profile picture upload.
 */
public class UpdatePwdRSVP {
    private int status;
    private String signup_id;

    public int getStatus() {
        return status;
    }

    public String getSignup_id() {
        return signup_id;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", signup_id = " + signup_id + "]";
    }
}
