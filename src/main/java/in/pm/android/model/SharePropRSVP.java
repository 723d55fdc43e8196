package in.pm.android.model;

/**
 * RSVP block of the shareprop reply.
 */
public class SharePropRSVP {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
