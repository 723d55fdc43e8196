/*
 * Holds two version values, appVersion and latestVersionCode, each set and read directly. Nothing
 * here compares the two.
 */
package in.pm.android.model;

public class GetVersionCodeResponse {

	private String appVersion, latestVersionCode;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getLatestVersionCode() {
		return latestVersionCode;
	}

	public void setLatestVersionCode(String latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}

	/**
	 * Both values stay Strings, so a numeric version comparison needs parsing that this class does
	 * not do.
	 */
	@Override
	public String toString() {
		return "ClassPojo [appVersion = " + appVersion
				+ ", latestVersionCode = " + latestVersionCode + "]";
	}

}
