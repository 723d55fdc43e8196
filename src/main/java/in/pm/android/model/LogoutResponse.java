/*
 * Wraps one LogoutRSVP object. toString prints it, or prints null when it is unset.
 */
package in.pm.android.model;

public class LogoutResponse {
	
	private LogoutRSVP RSVP;

	public LogoutRSVP getRSVP() {
		return RSVP;
	}

	public void setRSVP(LogoutRSVP rSVP) {
		RSVP = rSVP;
	}

	@Override
	public String toString() {
		return "ClassPojo [RSVP = " + RSVP + "]";
	}

}
