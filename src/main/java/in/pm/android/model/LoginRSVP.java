/*
 * Holds the login reply's RSVP block: account details, a token and the connect requests waiting
 * for the user, all read-only after parsing.
 */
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
    /**
     * registrationRequired is text and is compared as a string, like status.
     */
    private String registrationRequired;
    /**
     * Null when the reply omits the array. Each entry is a PendingReq with its own text fields.
     */
    private List<PendingReq> pendingReq;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPpic() {
        return ppic;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getRegistrationRequired() {
        return registrationRequired;
    }

    public List<PendingReq> getPendingReq() {
        return pendingReq;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", name = " + name + ", email = " + email + ", phone = " + phone + ", ppic = " + ppic + ", username = " + username + ", token = " + token + ", registrationRequired = " + registrationRequired + ", pendingReq = " + pendingReq + "]";
    }
}
