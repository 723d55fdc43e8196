/*
 * Holds one UpdatePwdRSVP value behind a getter and setter; toString prints it inside a ClassPojo
 * label.
 */
package in.pm.android.model;

public class UpdatePwdResponse {
    private UpdatePwdRSVP RSVP;

    public UpdatePwdRSVP getRSVP() {
        return RSVP;
    }

    public void setRSVP(UpdatePwdRSVP RSVP) {
        this.RSVP = RSVP;
    }

    @Override
    public String toString() {
        return "ClassPojo [RSVP = " + RSVP + "]";
    }
}
