package in.pm.android.model;

/**
 * Reply of closeCustomer; status "1" means the closure was stored.
 */
public class CloseCustomerResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}
