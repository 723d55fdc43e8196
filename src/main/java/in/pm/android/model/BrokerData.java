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

    public void setPpic(String ppic) {
        this.ppic = ppic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @Override
    public String toString() {
        return "ClassPojo [ppic = " + ppic + ", name = " + name + ", area = " + area + ", phone = " + phone + ", rating = " + rating + ", user_name = " + user_name + "]";
    }
}
