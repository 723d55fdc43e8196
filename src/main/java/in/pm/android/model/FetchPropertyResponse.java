/*
 * Carries one property listing as String fields plus a list of picture strings, with a plain
 * getter and setter for each field and no checks between them. Amounts, the two negotiable fields,
 * and Lat and Long1 all stay Strings, so nothing here validates or converts them. Every field
 * starts null until its setter runs. toString prints all thirty-six fields.
 */
package in.pm.android.model;

import java.util.List;

public class FetchPropertyResponse {
	
	/**
	 * Field names keep their mixed casing, while the accessors follow bean naming: getArea reads
	 * Area and getBHK reads BHK.
	 */
	private String Area, Water_Supply, BHK;
	
	/**
	 * serverId and unique_id are independent fields. Neither is derived from the other, and each
	 * is set through its own setter.
	 */
	private String serverId;
		
	private String User_id;
	
	/**
	 * active is a String rather than a boolean, so callers compare its text instead of testing a
	 * flag.
	 */
	private String active;

	/**
	 * Deposit and deposit_negotiable are separate fields; setting one never changes the other.
	 */
	private String Bathrooms, Deposit, HouseType;
	
	private String Furnished, BathroomsType,TenantType;

	private String Car_parking, floor, two_wheeler_parking;

	/**
	 * fullAmmenities keeps this spelling in its accessors too, getFullAmmenities and
	 * setFullAmmenities, so any code that refers to it by name must match it exactly.
	 */
	private String security, unique_id, rent_negotiable, availability, fullAmmenities, deposit_negotiable;

	/**
	 * Lat and Long1 are set independently through their own setters, and nothing requires both to
	 * be present together.
	 */
	private String Available_From, Owner_Number, powerBackup, maintenance, facing, address, Owner_name, sharedBy, 
	lift, sharedByName, Lat, Long1, Rent, landmark;
	
	/**
	 * pics is the only field that is not a String. It starts null, so getPics returns null until
	 * setPics runs.
	 */
	private List<String> pics;

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		this.Area = area;
	}

	public String getWater_Supply() {
		return Water_Supply;
	}

	public void setWater_Supply(String water_Supply) {
		this.Water_Supply = water_Supply;
	}

	public String getUser_id() {
		return User_id;
	}

	public void setUser_id(String user_id) {
		this.User_id = user_id;
	}

	public String getBathrooms() {
		return Bathrooms;
	}

	public void setBathrooms(String bathrooms) {
		this.Bathrooms = bathrooms;
	}

	public String getCar_parking() {
		return Car_parking;
	}

	public void setCar_parking(String car_parking) {
		this.Car_parking = car_parking;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getDeposit() {
		return Deposit;
	}

	public void setDeposit(String deposit) {
		this.Deposit = deposit;
	}

	public String getUnique_id() {
		return unique_id;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

	public String getAvailable_From() {
		return Available_From;
	}

	public void setAvailable_From(String available_From) {
		this.Available_From = available_From;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this object.
	 */
	public List<String> getPics() {
		return pics;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getOwner_Number() {
		return Owner_Number;
	}

	public void setOwner_Number(String owner_Number) {
		this.Owner_Number = owner_Number;
	}

	public String getRent_negotiable() {
		return rent_negotiable;
	}

	public void setRent_negotiable(String rent_negotiable) {
		this.rent_negotiable = rent_negotiable;
	}

	public String getBHK() {
		return BHK;
	}

	/**
	 * The parameter is spelled bHK, which differs from the field BHK, so this plain assignment
	 * sets the field without needing this.
	 */
	public void setBHK(String bHK) {
		BHK = bHK;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public String getFullAmmenities() {
		return fullAmmenities;
	}

	public void setFullAmmenities(String fullAmmenities) {
		this.fullAmmenities = fullAmmenities;
	}

	public String getDeposit_negotiable() {
		return deposit_negotiable;
	}

	public void setDeposit_negotiable(String deposit_negotiable) {
		this.deposit_negotiable = deposit_negotiable;
	}

	public String getHouseType() {
		return HouseType;
	}

	public void setHouseType(String houseType) {
		this.HouseType = houseType;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public String getMaintenance() {
		return maintenance;
	}

	public void setMaintenance(String maintenance) {
		this.maintenance = maintenance;
	}

	public String getPowerBackup() {
		return powerBackup;
	}

	public void setPowerBackup(String powerBackup) {
		this.powerBackup = powerBackup;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		this.Lat = lat;
	}

	public String getBathroomsType() {
		return BathroomsType;
	}

	public void setBathroomsType(String bathroomsType) {
		this.BathroomsType = bathroomsType;
	}

	public String getTenantType() {
		return TenantType;
	}

	public void setTenantType(String tenantType) {
		this.TenantType = tenantType;
	}

	public String getLong1() {
		return Long1;
	}

	public void setLong1(String long1) {
		this.Long1 = long1;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getTwo_wheeler_parking() {
		return two_wheeler_parking;
	}

	public void setTwo_wheeler_parking(String two_wheeler_parking) {
		this.two_wheeler_parking = two_wheeler_parking;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOwner_name() {
		return Owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.Owner_name = owner_name;
	}

	public String getLift() {
		return lift;
	}

	public void setLift(String lift) {
		this.lift = lift;
	}

	public String getFacing() {
		return facing;
	}

	public void setFacing(String facing) {
		this.facing = facing;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getFurnished() {
		return Furnished;
	}

	public void setFurnished(String furnished) {
		this.Furnished = furnished;
	}

	public String getSharedByName() {
		return sharedByName;
	}

	public void setSharedByName(String sharedByName) {
		this.sharedByName = sharedByName;
	}

	public String getRent() {
		return Rent;
	}

	public void setRent(String rent) {
		this.Rent = rent;
	}

	@Override
	public String toString() {
		// Includes every field, with pics shown through the list's own toString. The owner's name
		// and number appear in the result whenever they are set, and any unset field prints as
		// null.
		return "ClassPojo [Area = " + Area + ", Water_Supply = "
				+ Water_Supply + ", User_id = " + User_id + ", Bathrooms = "
				+ Bathrooms + ", Car_parking = " + Car_parking
				+ ", security = " + security + ", Deposit = " + Deposit
				+ ", unique_id = " + unique_id + ", Available_From = "
				+ Available_From + ", pics = " + pics + ", Owner_Number = "
				+ Owner_Number + ", rent_negotiable = " + rent_negotiable
				+ ", BHK = " + BHK + ", serverId = " + serverId
				+ ", availability = " + availability + ", fullAmmenities = "
				+ fullAmmenities + ", deposit_negotiable = "
				+ deposit_negotiable + ", HouseType = " + HouseType
				+ ", sharedBy = " + sharedBy + ", maintenance = " + maintenance
				+ ", powerBackup = " + powerBackup + ", Lat = "
				+ Lat + ", BathroomsType = " + BathroomsType + ", TenantType = "
				+ TenantType + ", Long1 = " + Long1 + ", landmark = "
				+ landmark + ", two_wheeler_parking = " + two_wheeler_parking
				+ ", floor = " + floor + ", address = " + address
				+ ", Owner_name = " + Owner_name + ", lift = " + lift
				+ ", facing = " + facing + ", active = " + active
				+ ", Furnished = " + Furnished + ", sharedByName = "
				+ sharedByName + ", Rent = " + Rent + "]";
	}

}
