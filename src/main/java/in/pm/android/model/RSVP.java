package in.pm.android.model;

import java.util.List;

/**
 * RSVP block of the broker search reply.
 */
public class RSVP {
    private List<BrokerData> data;

    public List<BrokerData> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ClassPojo [data = " + data + "]";
    }
}
