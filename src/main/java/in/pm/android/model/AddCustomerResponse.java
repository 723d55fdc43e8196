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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", customerId = " + customerId + "]";
    }
}
