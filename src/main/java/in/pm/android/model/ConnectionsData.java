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

    public void setPpic(String ppic) {
        this.ppic = ppic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    @Override
    public String toString() {
        return "ClassPojo [ppic = " + ppic + ", name = " + name + ", username = " + username + ", area = " + area + ", phone = " + phone + ", rating = " + rating + "]";
    }
}
