package in.pm.android.model;

/**
 * RSVP block of the connectStatus reply.
 */
public class ConnectStatRSVP {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
