package in.pm.android.model;

/**
 * One broker in the search reply. ppic starts as "" so a missing picture reads as no picture.
 */
public class BrokerData {
    private String ppic = "";
    private String name;
    private String area;
    private String phone;
    private String rating;
    private String user_name;

    public String getPpic() {
        return ppic;
    }

    public String getName() {
        return name;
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

    public String getUser_name() {
        return user_name;
    }

    @Override
    public String toString() {
        return "ClassPojo [ppic = " + ppic + ", name = " + name + ", area = " + area + ", phone = " + phone + ", rating = " + rating + ", user_name = " + user_name + "]";
    }
}
