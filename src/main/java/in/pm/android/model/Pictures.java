/*
 * Persists one picture row through ORMLite annotations, tying a pic string to a property_id along
 * with a server id and an upload status. fromJSON is a separate static helper that turns a JSON
 * array into a list of strings.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "pictures")
public class Pictures implements Serializable {
	
	/**
	 * With generatedId, ORMLite assigns id when the row is inserted, so new objects need not set
	 * it.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField
	private String pic;
	
	@DatabaseField
	private long property_id;
	
	/**
	 * server_id defaults to an empty string rather than null. Together with upload_status starting
	 * as failure, a new row carries that status until setUpload_status changes it.
	 */
	@DatabaseField
	private String server_id = "";
	
	@DatabaseField
	private String upload_status = "failure";

	public long getProperty_id() {
		return property_id;
	}

	public void setProperty_id(long property_id) {
		this.property_id = property_id;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUpload_status() {
		return upload_status;
	}

	public void setUpload_status(String upload_status) {
		this.upload_status = upload_status;
	}

	/**
	 * Reads each entry with getString. If any entry throws JSONException, the stack trace is
	 * printed and the strings read before it are still returned, so the list can be partial. An
	 * empty array yields an empty list.
	 */
	public static ArrayList<String> fromJSON(JSONArray jsonObjects) {
		ArrayList<String> picStrings = new ArrayList<String>();
		try {
			for (int i = 0; i < jsonObjects.length(); i++) {
				picStrings.add(jsonObjects.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picStrings;
	}

}
