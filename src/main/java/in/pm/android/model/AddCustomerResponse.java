package in.pm.android.model;

/**
 * Reply of addCustomer: status "1" and the server's id of the new customer, at the top level.
 */
public class AddCustomerResponse {
    private String status;
    private String customerId;

    public String getStatus() {
        return status;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", customerId = " + customerId + "]";
    }
}
