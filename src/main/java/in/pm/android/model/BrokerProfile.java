/*
 * Holds the profile part of a broker_profile reply: contact details plus the connection state
 * between that broker and the user. Every value is read-only text filled from the reply.
 */
package in.pm.android.model;

/**
 * A broker's profile. isConnected is "0" pending, "1" connected, "2" not connected;
 * isConnectedParent names the user who sent the request.
 */
public class BrokerProfile {
    /**
     * Compared as text, not parsed; a value outside "0", "1" and "2" matches none of the listed
     * states.
     */
    private String isConnected;
    private String isConnectedParent;
    /**
     * No default, so a reply without ppic leaves it null, unlike the "" default in BrokerData and
     * ConnectionsData.
     */
    private String ppic;
    private String name;
    private String phone;
    private String rating;
    private String username;

    public String getIsConnected() {
        return isConnected;
    }

    public String getIsConnectedParent() {
        return isConnectedParent;
    }

    public String getPpic() {
        return ppic;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRating() {
        return rating;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "ClassPojo [isConnected = " + isConnected + ", isConnectedParent = " + isConnectedParent + ", ppic = " + ppic + ", name = " + name + ", phone = " + phone + ", rating = " + rating + ", username = " + username + "]";
    }
}
