package in.pm.android.model;

/**
 * RSVP block carrying only a status, shared by several replies.
 */
public class ForgotPwdOtpRSVP {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
