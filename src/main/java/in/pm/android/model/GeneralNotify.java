/*
 * Stores app notifications locally in one table for two kinds, with type choosing which text
 * columns are filled.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for "general_notify". type 0 is a "broker joined" row (username, name,
 * profilePic), type 1 a general notice (message, pic).
 */
@DatabaseTable(tableName = "general_notify")
public class GeneralNotify {
    @DatabaseField(generatedId = true)
    private long Id;

    /**
     * An int with no default, so a row created without setType is read as type 0.
     */
    @DatabaseField
    private int type;

    /**
     * A type 0 row leaves message and pic null, and a type 1 row leaves username, name and
     * profilePic null, unless a caller sets them.
     */
    @DatabaseField
    private String username, name, profilePic, message, pic;

    /**
     * Starts false, so a new row counts as unseen until setIsSeen(true) is saved.
     */
    @DatabaseField
    private boolean isSeen;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }
}
