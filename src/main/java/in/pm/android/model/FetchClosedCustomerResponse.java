/*
 * Carries one closed-deal record as plain String fields, each with its own getter and setter and
 * no logic between them. Every value stays a String, amounts such as rent and deposit included,
 * and nothing here parses or checks them. Each field starts null until its setter runs. toString
 * lists most fields but leaves some out.
 */
package in.pm.android.model;

public class FetchClosedCustomerResponse {

	/**
	 * token_amount and tokenAmount are separate fields with separate accessors, so setting one
	 * leaves the other unchanged. The same holds for rent and actualRent.
	 */
	private String property_id, bhk, token_amount, broker_id, tokenAmount, address, houseType, timeOfClosing, rent, appointment_id,
			customer_id, customer_name, customer_number, actualRent, actualDeposit;
	
	/**
	 * deposit is declared on its own line but behaves like the others: it has no default and reads
	 * null until setDeposit is called.
	 */
	private String deposit;

	/**
	 * deal_closed and closedByBroker are Strings, not booleans, so callers compare their text
	 * rather than test a flag.
	 */
	private String propertyFor, closedByBroker, deal_closed;

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCustomer_number() {
		return customer_number;
	}

	public void setCustomer_number(String customer_number) {
		this.customer_number = customer_number;
	}

	public String getProperty_id() {
		return property_id;
	}

	public void setProperty_id(String property_id) {
		this.property_id = property_id;
	}

	public String getBhk() {
		return bhk;
	}

	public void setBhk(String bhk) {
		this.bhk = bhk;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getToken_amount() {
		return token_amount;
	}

	public void setToken_amount(String token_amount) {
		this.token_amount = token_amount;
	}

	public String getBroker_id() {
		return broker_id;
	}

	public void setBroker_id(String broker_id) {
		this.broker_id = broker_id;
	}

	public String getPropertyFor() {
		return propertyFor;
	}

	public void setPropertyFor(String propertyFor) {
		this.propertyFor = propertyFor;
	}

	public String getClosedByBroker() {
		return closedByBroker;
	}

	public void setClosedByBroker(String closedByBroker) {
		this.closedByBroker = closedByBroker;
	}

	public String getTokenAmount() {
		return tokenAmount;
	}

	public void setTokenAmount(String tokenAmount) {
		this.tokenAmount = tokenAmount;
	}

	public String getDeal_closed() {
		return deal_closed;
	}

	public void setDeal_closed(String deal_closed) {
		this.deal_closed = deal_closed;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getTimeOfClosing() {
		return timeOfClosing;
	}

	public void setTimeOfClosing(String timeOfClosing) {
		this.timeOfClosing = timeOfClosing;
	}

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public String getAppointment_id() {
		return appointment_id;
	}

	public void setAppointment_id(String appointment_id) {
		this.appointment_id = appointment_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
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

	@Override
	public String toString() {
		// Omits customer_name, customer_number, actualRent and actualDeposit, so those values
		// never show in this text even when set. Unset fields print as the word null.
		return "ClassPojo [property_id = " + property_id + ", bhk = " + bhk
				+ ", deposit = " + deposit + ", token_amount = " + token_amount
				+ ", broker_id = " + broker_id + ", propertyFor = "
				+ propertyFor + ", closedByBroker = " + closedByBroker
				+ ", tokenAmount = " + tokenAmount + ", deal_closed = "
				+ deal_closed + ", address = " + address + ", houseType = "
				+ houseType + ", timeOfClosing = " + timeOfClosing + ", rent = "
				+ rent + ", appointment_id = " + appointment_id
				+ ", customer_id = " + customer_id + "]";
	}

}
