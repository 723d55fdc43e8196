/*
 * Plain holder for a broker's name, area, phone number, profile picture reference and rating, all
 * kept as Strings without validation; each field stays null until its setter is called.
 */
package in.pm.android.model;

public class Broker {

	private String brokerName, brokerArea, brokerPhoneNumber, brokerProfilePic;
	/**
	 * The rating is kept as text, and no numeric conversion happens here.
	 */
	private String brokerRating;

	public String getBrokerName() {
		return brokerName;
	}

	public void setBrokerName(String brokerName) {
		this.brokerName = brokerName;
	}

	public String getBrokerArea() {
		return brokerArea;
	}

	public void setBrokerArea(String brokerArea) {
		this.brokerArea = brokerArea;
	}

	public String getBrokerPhoneNumber() {
		return brokerPhoneNumber;
	}

	public void setBrokerPhoneNumber(String brokerPhoneNumber) {
		this.brokerPhoneNumber = brokerPhoneNumber;
	}

	public String getBrokerProfilePic() {
		return brokerProfilePic;
	}

	public void setBrokerProfilePic(String brokerProfilePic) {
		this.brokerProfilePic = brokerProfilePic;
	}

	public String getBrokerRating() {
		return brokerRating;
	}

	public void setBrokerRating(String brokerRating) {
		this.brokerRating = brokerRating;
	}

}
