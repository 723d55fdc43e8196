/*
 * Holds one ShareCustomerRSVP value behind a getter and setter; toString prints it inside a
 * ClassPojo label.
 */
package in.pm.android.model;

public class ShareCustomerResponse {
    private ShareCustomerRSVP RSVP;

    public ShareCustomerRSVP getRSVP() {
        return RSVP;
    }

    public void setRSVP(ShareCustomerRSVP RSVP) {
        this.RSVP = RSVP;
    }

    @Override
    public String toString() {
        return "ClassPojo [RSVP = " + RSVP + "]";
    }
}
