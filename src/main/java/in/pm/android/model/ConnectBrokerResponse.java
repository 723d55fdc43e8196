/*
 * Wrapper holding one ConnecctRSVP in its RSVP field, with accessors only.
 */
package in.pm.android.model;

public class ConnectBrokerResponse {
	private ConnecctRSVP RSVP;

	public ConnecctRSVP getRSVP() {
		return RSVP;
	}

	public void setRSVP(ConnecctRSVP RSVP) {
		this.RSVP = RSVP;
	}
}
