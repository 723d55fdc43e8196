package in.pm.android.model;

/**
 * Reply of updatePropStatus; status "1" means the change was stored.
 */
public class UpdatePropStatusResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
