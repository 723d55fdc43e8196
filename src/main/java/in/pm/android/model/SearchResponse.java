/*
 * Holds one RSVP value behind a getter and setter; toString prints it inside a ClassPojo label.
 */
package in.pm.android.model;

public class SearchResponse {
    private RSVP RSVP;

    public RSVP getRSVP ()
    {
        return RSVP;
    }

    public void setRSVP (RSVP RSVP)
    {
        this.RSVP = RSVP;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [RSVP = "+RSVP+"]";
    }
}
