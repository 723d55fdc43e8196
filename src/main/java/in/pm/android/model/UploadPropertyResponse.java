package in.pm.android.model;

/**
 * Reply of addProperty: status "1" and the server's id of the posted property.
 */
public class UploadPropertyResponse {
    private String status;
    private String propertyId;

    public String getStatus() {
        return status;
    }

    public String getPropertyId() {
        return propertyId;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", propertyId = " + propertyId + "]";
    }
}
