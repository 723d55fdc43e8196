/*
 * Groups a broker's profile, stats and shared customers and properties into one read-only reply
 * block.
 */
package in.pm.android.model;

import java.util.List;

/**
 * RSVP block of the broker_profile reply.
 */
public class BrokerProfileRSVP {
    private String comments;
    private BrokerProfile profile;
    private Stats stats;
    /**
     * The underscore names match the reply's keys. A reply lacking either array leaves that list
     * null, not empty.
     */
    private List<SharedCustomer> shared_customer;
    private List<SharedProperty> shared_property;

    public String getComments() {
        return comments;
    }

    public BrokerProfile getProfile() {
        return profile;
    }

    public Stats getStats() {
        return stats;
    }

    public List<SharedCustomer> getShared_customer() {
        return shared_customer;
    }

    public List<SharedProperty> getShared_property() {
        return shared_property;
    }

    @Override
    public String toString() {
        return "ClassPojo [comments = " + comments + ", profile = " + profile + ", stats = " + stats + ", shared_customer = " + shared_customer + ", shared_property = " + shared_property + "]";
    }
}
