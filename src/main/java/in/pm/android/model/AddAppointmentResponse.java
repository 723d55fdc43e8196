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

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", appointmentId = " + appointmentId + ", customerId = " + customerId + "]";
    }
}
