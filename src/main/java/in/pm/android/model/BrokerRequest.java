/*
 * Stores incoming broker connect requests as local rows, one per request. The flags track whether
 * each request has been seen and accepted.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for "broker_request": a broker asking to join the user's network.
 * isSeen and isAccepted start false; the badge counts rows with isSeen false.
 */
@DatabaseTable(tableName = "broker_request")
public class BrokerRequest {
    /**
     * ORMLite assigns this local key on create. It is unrelated to the requesting broker's
     * username.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * All six are text columns with no default, so any left unset stay null in the row. Rating and
     * phone are not parsed here.
     */
    @DatabaseField
    private String username, name, area, phone, profilePic, rating;

    @DatabaseField
    private boolean isSeen, isAccepted;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }
}
