/*
 * Holds one shared customer from the broker_profile reply as four text values, read only through
 * getters.
 */
package in.pm.android.model;

/**
 * A customer that a broker shared, in the broker_profile reply.
 */
public class SharedCustomer {
    /**
     * Every value, rent included, is kept as a string, so nothing here parses or checks a number.
     */
    private String customer_name;
    private String contact;
    private String rent;
    private String BHK;

    public String getCustomer_name() {
        return customer_name;
    }

    public String getContact() {
        return contact;
    }

    public String getRent() {
        return rent;
    }

    public String getBHK() {
        return BHK;
    }

    @Override
    public String toString() {
        return "ClassPojo [customer_name = " + customer_name + ", contact = " + contact + ", rent = " + rent + ", BHK = " + BHK + "]";
    }
}
