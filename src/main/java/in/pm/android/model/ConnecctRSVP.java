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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", comments = " + comments + "]";
    }
}
