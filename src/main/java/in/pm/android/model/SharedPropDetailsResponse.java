/*
 * Holds one SharedPropDetailsRSVP value behind a getter and setter; toString prints it inside a
 * ClassPojo label.
 */
package in.pm.android.model;

public class SharedPropDetailsResponse {
    private SharedPropDetailsRSVP RSVP;

    public SharedPropDetailsRSVP getRSVP() {
        return RSVP;
    }

    public void setRSVP(SharedPropDetailsRSVP RSVP) {
        this.RSVP = RSVP;
    }

    @Override
    public String toString() {
        return "ClassPojo [RSVP = " + RSVP + "]";
    }
}
