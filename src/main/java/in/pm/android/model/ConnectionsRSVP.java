package in.pm.android.model;

import java.util.List;

/**
 * RSVP block of the connections reply. status is 1 on success and 0 on a login conflict.
 */
public class ConnectionsRSVP {
    private int status;
    private String comments;
    private List<ConnectionsData> data;

    public int getStatus() {
        return status;
    }

    public String getComments() {
        return comments;
    }

    public List<ConnectionsData> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", comments = " + comments + ", data = " + data + "]";
    }
}
