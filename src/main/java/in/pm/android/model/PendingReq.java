package in.pm.android.model;

/**
 * A connect request waiting for the user, as listed in the login reply.
 */
public class PendingReq {
    private String name;
    private String phone;
    private String area;
    private String username;
    private String ppic;
    private String rating;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPpic() {
        return ppic;
    }

    public void setPpic(String ppic) {
        this.ppic = ppic;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "ClassPojo [name = " + name + ", phone = " + phone + ", area = " + area + ", username = " + username + ", ppic = " + ppic + ", rating = " + rating + "]";
    }
}
