/*
 * Wrapper for a fetch-appointments reply whose RSVP field holds a list of FetchAppointmentRSVP
 * records.
 */
package in.pm.android.model;

import java.util.List;

public class FetchAppointmentResponse
{
    private List<FetchAppointmentRSVP> RSVP;

    public List<FetchAppointmentRSVP> getRSVP ()
    {
        return RSVP;
    }

    public void setRSVP (List<FetchAppointmentRSVP> RSVP)
    {
        this.RSVP = RSVP;
    }

    @Override
    public String toString()
    {
        // The list's own toString prints each record via FetchAppointmentRSVP.toString, or "null"
        // if no list was set.
        return "ClassPojo [RSVP = "+RSVP+"]";
    }
}
