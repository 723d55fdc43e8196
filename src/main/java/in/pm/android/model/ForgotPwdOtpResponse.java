/*
 * Wraps one ForgotPwdOtpRSVP object. toString prints it through that object's own toString, or
 * prints null when it is unset.
 */
package in.pm.android.model;

public class ForgotPwdOtpResponse {

	private ForgotPwdOtpRSVP RSVP;

	public ForgotPwdOtpRSVP getRSVP() {
		return RSVP;
	}

	public void setRSVP(ForgotPwdOtpRSVP rSVP) {
		RSVP = rSVP;
	}

	@Override
	public String toString() {
		return "ClassPojo [RSVP = " + RSVP + "]";
	}

}
