/*
 * Holds one ValidateUnameRSVP value behind a getter and setter; toString prints it inside a
 * ClassPojo label.
 */
package in.pm.android.model;

public class ValidateUnameResponse {
    private ValidateUnameRSVP RSVP;

    public ValidateUnameRSVP getRSVP() {
        return RSVP;
    }

    public void setRSVP(ValidateUnameRSVP RSVP) {
        this.RSVP = RSVP;
    }

    @Override
    public String toString() {
        return "ClassPojo [RSVP = " + RSVP + "]";
    }
}
