package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the "notify" table, which the database helper creates; no caller
 * stores a value in it.
 */
@DatabaseTable(tableName = "notify")
public class Notify {
    @DatabaseField(generatedId = true)
    private long id;
}
