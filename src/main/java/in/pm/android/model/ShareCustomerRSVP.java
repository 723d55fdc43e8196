package in.pm.android.model;

/**
 * RSVP block of the sharecustomer reply.
 */
public class ShareCustomerRSVP {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
