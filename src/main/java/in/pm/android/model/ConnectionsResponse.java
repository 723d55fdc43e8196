/*
 * Top-level wrapper holding a single ConnectionsRSVP in its RSVP field; toString embeds that
 * object's own toString.
 */
package in.pm.android.model;

public class ConnectionsResponse
{
    private ConnectionsRSVP RSVP;

    public ConnectionsRSVP getRSVP ()
    {
        return RSVP;
    }

    public void setRSVP (ConnectionsRSVP RSVP)
    {
        this.RSVP = RSVP;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [RSVP = "+RSVP+"]";
    }
}
