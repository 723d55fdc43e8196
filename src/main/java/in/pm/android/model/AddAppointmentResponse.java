package in.pm.android.model;

/**
 * Reply of addAppointment. Its keys sit at the top level, with no RSVP block.
 */
public class AddAppointmentResponse {
    private String status;
    private String appointmentId;
    private String customerId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", appointmentId = " + appointmentId + ", customerId = " + customerId + "]";
    }
}
