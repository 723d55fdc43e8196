package in.pm.android.model;

import java.util.List;

/**
 * RSVP block of the broker_profile reply.
 */
public class BrokerProfileRSVP {
    private String comments;
    private BrokerProfile profile;
    private Stats stats;
    private List<SharedCustomer> shared_customer;
    private List<SharedProperty> shared_property;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public BrokerProfile getProfile() {
        return profile;
    }

    public void setProfile(BrokerProfile profile) {
        this.profile = profile;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public List<SharedCustomer> getShared_customer() {
        return shared_customer;
    }

    public void setShared_customer(List<SharedCustomer> shared_customer) {
        this.shared_customer = shared_customer;
    }

    public List<SharedProperty> getShared_property() {
        return shared_property;
    }

    public void setShared_property(List<SharedProperty> shared_property) {
        this.shared_property = shared_property;
    }

    @Override
    public String toString() {
        return "ClassPojo [comments = " + comments + ", profile = " + profile + ", stats = " + stats + ", shared_customer = " + shared_customer + ", shared_property = " + shared_property + "]";
    }
}
