/*
 * Holds a list of FetchBroadcastData records alongside a ForgotPwdOtpRSVP object. toString prints
 * only the list, so the RSVP never appears in its text.
 */
package in.pm.android.model;

import java.util.List;

public class FetchBroadcastResponse {
	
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

	@Override
	public String toString() {
		return "ClassPojo [data = " + data + "]";
	}

}
