/*
 * Holds a list of FetchBroadcastData records with a ForgotPwdOtpRSVP object, the same shape as
 * FetchBroadcastResponse but without a toString override.
 */
package in.pm.android.model;

import java.util.List;

public class FilterFeedsResponse {
	
	private List<FetchBroadcastData> data;
	
	private ForgotPwdOtpRSVP RSVP;

	public List<FetchBroadcastData> getData() {
		return data;
	}

	public void setData(List<FetchBroadcastData> data) {
		this.data = data;
	}

	public ForgotPwdOtpRSVP getRSVP() {
		return RSVP;
	}

	public void setRSVP(ForgotPwdOtpRSVP rSVP) {
		RSVP = rSVP;
	}

}
