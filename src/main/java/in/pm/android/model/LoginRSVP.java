package in.pm.android.model;

import java.util.List;

/**
 * RSVP block of the login reply. status "0" wrong login, "1" ok, "2" pending verification.
 */
public class LoginRSVP {
    private String status;
    private String name;
    private String email;
    private String phone;
    private String ppic;
    private String username;
    private String token;
    private String registrationRequired;
    private List<PendingReq> pendingReq;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPpic() {
        return ppic;
    }

    public void setPpic(String ppic) {
        this.ppic = ppic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegistrationRequired() {
        return registrationRequired;
    }

    public void setRegistrationRequired(String registrationRequired) {
        this.registrationRequired = registrationRequired;
    }

    public List<PendingReq> getPendingReq() {
        return pendingReq;
    }

    public void setPendingReq(List<PendingReq> pendingReq) {
        this.pendingReq = pendingReq;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", name = " + name + ", email = " + email + ", phone = " + phone + ", ppic = " + ppic + ", username = " + username + ", token = " + token + ", registrationRequired = " + registrationRequired + ", pendingReq = " + pendingReq + "]";
    }
}
