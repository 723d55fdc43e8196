/*
 * Wraps one LoginRSVP object and has no toString override.
 */
package in.pm.android.model;

public class LoginResponse {
	
	private LoginRSVP RSVP;

	public LoginRSVP getRSVP() {
		return RSVP;
	}

	public void setRSVP(LoginRSVP rSVP) {
		RSVP = rSVP;
	}

}
