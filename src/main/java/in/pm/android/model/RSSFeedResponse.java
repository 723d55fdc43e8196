/*
 * Holds a list of RSSFeedData and a ForgotPwdOtpRSVP value; toString prints only the data list,
 * never RSVP.
 */
package in.pm.android.model;

import java.util.List;

public class RSSFeedResponse{
	   
	private List<RSSFeedData> data;
	private ForgotPwdOtpRSVP RSVP;
	public List<RSSFeedData> getData() {
		return data;
	}
	public void setData(List<RSSFeedData> data) {
		this.data = data;
	}
	public ForgotPwdOtpRSVP getRSVP() {
		return RSVP;
	}
	public void setRSVP(ForgotPwdOtpRSVP rSVP) {
		RSVP = rSVP;
	}
	
	
	@Override
	public String toString() {
		return "ClassPojo [data = " + data + "]";
	}
	
}
