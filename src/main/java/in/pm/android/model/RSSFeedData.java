/*
 * Defines one news item that ORMLite stores as a row of "rss_feed_data", with six text columns
 * under a generated key. Its values are only read through getters.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news item: parsed from the newsfeed reply and cached in the "rss_feed_data" table.
 */
@DatabaseTable(tableName = "rss_feed_data")
public class RSSFeedData {
    /**
     * ORMLite assigns this key when a row is inserted, so a new object's id stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * The class has no setters, so ORMLite fills these six columns by reflection when it reads a
     * row back.
     */
    @DatabaseField
    private String pic, title, description, date, source, link;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }
}
