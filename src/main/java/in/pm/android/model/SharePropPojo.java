/*
 * Holds one SharePropRSVP value behind a getter and setter; toString prints it inside a ClassPojo
 * label.
 */
package in.pm.android.model;

public class SharePropPojo {
    private SharePropRSVP RSVP;

    public SharePropRSVP getRSVP() {
        return RSVP;
    }

    public void setRSVP(SharePropRSVP RSVP) {
        this.RSVP = RSVP;
    }

    @Override
    public String toString() {
        return "ClassPojo [RSVP = " + RSVP + "]";
    }
}
