/*
 * Top-level wrapper holding a single BrokerProfileRSVP in a field named RSVP; toString embeds that
 * object's own toString.
 */
package in.pm.android.model;

public class BrokerProfileResponse
{
    private BrokerProfileRSVP RSVP;

    public BrokerProfileRSVP getRSVP ()
    {
        return RSVP;
    }

    public void setRSVP (BrokerProfileRSVP RSVP)
    {
        this.RSVP = RSVP;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [RSVP = "+RSVP+"]";
    }
}
