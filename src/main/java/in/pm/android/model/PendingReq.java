/*
 * Describes one sender whose connect request awaits the user. The fields are read-only text filled
 * from the login reply.
 */
package in.pm.android.model;

/**
 * A connect request waiting for the user, as listed in the login reply.
 */
public class PendingReq {
    private String name;
    private String phone;
    private String area;
    private String username;
    /**
     * The field names match ConnectionsData, but ppic has no "" default here, so a missing picture
     * is null.
     */
    private String ppic;
    private String rating;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getUsername() {
        return username;
    }

    public String getPpic() {
        return ppic;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public String toString() {
        return "ClassPojo [name = " + name + ", phone = " + phone + ", area = " + area + ", username = " + username + ", ppic = " + ppic + ", rating = " + rating + "]";
    }
}
