package in.pm.android.model;

/**
 * RSVP block of the connect, reconnect and disconnect replies.
 */
public class ConnecctRSVP {
    private String status;
    private String comments;

    public String getStatus() {
        return status;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", comments = " + comments + "]";
    }
}
