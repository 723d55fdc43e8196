package in.pm.android.model;

/**
 * One connected broker in the connections reply. ppic starts as "" so a missing picture reads as
 * no picture.
 */
public class ConnectionsData {
    private String ppic = "";
    private String name;
    private String username;
    private String area;
    private String phone;
    private String rating;

    public String getPpic() {
        return ppic;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getArea() {
        return area;
    }

    public String getPhone() {
        return phone;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public String toString() {
        return "ClassPojo [ppic = " + ppic + ", name = " + name + ", username = " + username + ", area = " + area + ", phone = " + phone + ", rating = " + rating + "]";
    }
}
