/*
 * Records one closed deal in two roles: a local closed_customer row and the JSON data sent to
 * closeCustomer, so each field name is at once a column name and a JSON key. Amounts, times and
 * ids are all text, and closedByBroker is the only boolean. CloseCustomerResponse carries the
 * server's answer.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for "closed_customer": a closed deal. Also posted as the closeCustomer "data"
 * JSON, so field names are the keys sent.
 */
@DatabaseTable(tableName = "closed_customer")
public class ClosedCustomer {
    @DatabaseField(generatedId = true)
    private long Id;

    /**
     * Amounts such as rent, deposit and tokenAmount are strings, so sums or comparisons need
     * parsing first. None has a default, so unset values stay null.
     */
    @DatabaseField
    private String customerName, customerPhone, rent, deposit, bhk, tokenAmount;

    /**
     * actualRent and actualDeposit are separate columns from rent and deposit, so both pairs are
     * kept side by side. timeOfClosing is free text with no format enforced here.
     */
    @DatabaseField
    private String propertyFor, houseType, address, timeOfClosing, actualRent, actualDeposit;

    /**
     * broker_id keeps its underscore as both column and key. broker_id and customerId have setters
     * only, so within this class they are written and never read.
     */
    @DatabaseField
    private String broker_id, customerId;

    /**
     * Defaults to false, so a record reads as not closed by the broker unless it is set.
     */
    @DatabaseField
    private boolean closedByBroker;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getBhk() {
        return bhk;
    }

    public void setBhk(String bhk) {
        this.bhk = bhk;
    }

    public String getTokenAmount() {
        return tokenAmount;
    }

    public void setTokenAmount(String tokenAmount) {
        this.tokenAmount = tokenAmount;
    }

    public String getPropertyFor() {
        return propertyFor;
    }

    public void setPropertyFor(String propertyFor) {
        this.propertyFor = propertyFor;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTimeOfClosing() {
        return timeOfClosing;
    }

    public void setTimeOfClosing(String timeOfClosing) {
        this.timeOfClosing = timeOfClosing;
    }

    public String getActualRent() {
        return actualRent;
    }

    public void setActualRent(String actualRent) {
        this.actualRent = actualRent;
    }

    public String getActualDeposit() {
        return actualDeposit;
    }

    public void setActualDeposit(String actualDeposit) {
        this.actualDeposit = actualDeposit;
    }

    public void setBroker_id(String broker_id) {
        this.broker_id = broker_id;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public boolean isClosedByBroker() {
        return closedByBroker;
    }

    public void setClosedByBroker(boolean closedByBroker) {
        this.closedByBroker = closedByBroker;
    }
}
