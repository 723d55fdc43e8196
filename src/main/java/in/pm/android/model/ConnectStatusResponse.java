/*
 * Top-level wrapper holding a single ConnectStatRSVP in its RSVP field; toString embeds that
 * object's own toString.
 */
package in.pm.android.model;

public class ConnectStatusResponse
{
    private ConnectStatRSVP RSVP;

    public ConnectStatRSVP getRSVP ()
    {
        return RSVP;
    }

    public void setRSVP (ConnectStatRSVP RSVP)
    {
        this.RSVP = RSVP;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [RSVP = "+RSVP+"]";
    }
}
