/*
 * Stores a rental listing as an ORMLite row in table "property" and builds listings from server
 * JSON. fromJSON copies one JSON object into a new instance key by key through the setters. It
 * turns "1" strings into true and other strings into false, and leaves the amenity flags null when
 * the server sends null. getProperty runs fromJSON over each object of an array. Most columns are
 * Strings, so values such as rent and floor stay as text, and parsing them into numbers is left to
 * callers.
 */
package in.pm.android.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "property")
public class Property implements Serializable {

    /**
     * ORMLite assigns this on insert, and there is no setter, so an instance built by fromJSON
     * holds 0 until it is stored or loaded.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String serverId;

    @DatabaseField
    private String User_id="", unique_id="",Owner_name="",Owner_Number="",Rent="";
    /**
     * Defaults to true; fromJSON overwrites it from the "active" key, so the default survives only
     * if parsing stops before that key.
     */
    @DatabaseField
    private boolean active=true;
    @DatabaseField
    private String Deposit="", Area="", TenantType="",
            BHK="", HouseType="", Water_Supply="", Furnished="", availability="", Available_From="",
            BathroomsType="", Bathrooms="";

    /**
     * Wrapper Booleans so that null can record a JSON null from the server; the getters return
     * that null, so unboxing a getter result straight into a boolean throws NullPointerException.
     */
    @DatabaseField
    private Boolean Car_parking, lift, security, powerBackup, fullAmmenities, two_wheeler_parking;

    /**
     * fromJSON never reads a key for this, so it stays 0 unless setIsVerified is called.
     */
    @DatabaseField
    private int isVerified;

    // Not stored in the database; filled from the "pics" JSON array.
    private ArrayList<String> picStringArrayList = new ArrayList<>();

    /**
     * Coordinates are kept as the exact strings from JSON keys "Lat" and "Long1"; getLong and
     * setLong read and write Long1.
     */
    @DatabaseField
    private String Lat = "", Long1 = "", address = "";
    @DatabaseField
    private String landmark = "";

    @DatabaseField
    private String floor = "";

    /**
     * Both negotiable flags start true, and fromJSON sets them to true only when the JSON string
     * is exactly "1".
     */
    @DatabaseField
    private boolean rent_negotiable=true;
    @DatabaseField
    private boolean deposit_negotiable=true;
    @DatabaseField
    private String maintenance = "";

    @DatabaseField
    private String facing = "";

    /**
     * sharedBy, sharedByName, addressLoc and saveLoc have no initializer and are not read by
     * fromJSON, so they are null until their setters run; Owner_name is also never set there and
     * stays "".
     */
    @DatabaseField
    private String sharedBy;

    @DatabaseField
    private String sharedByName;

    @DatabaseField
    private String addressLoc;
    @DatabaseField
    private String saveLoc;

    public String getAddressLoc() {
        return addressLoc;
    }

    public void setAddressLoc(String addressLoc) {
        this.addressLoc = addressLoc;
    }

    public String getSaveLoc() {
        return saveLoc;
    }

    public void setSaveLoc(String saveLoc) {
        this.saveLoc = saveLoc;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String getSharedByName() {
        return sharedByName;
    }

    public void setSharedByName(String sharedByName) {
        this.sharedByName = sharedByName;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public boolean isRent_negotiable() {
        return rent_negotiable;
    }

    public void setRent_negotiable(boolean rent_negotiable) {
        this.rent_negotiable = rent_negotiable;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public boolean isDeposit_negotiable() {
        return deposit_negotiable;
    }

    public void setDeposit_negotiable(boolean deposit_negotiable) {
        this.deposit_negotiable = deposit_negotiable;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Autoboxes the primitive id, so this never returns null; it returns 0 for an instance not yet
     * inserted.
     */
    public Long getId() {
        return id;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLong() {
        return Long1;
    }

    public void setLong(String aLong) {
        Long1 = aLong;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUser_id() {
        return User_id;
    }

    public void setUser_id(String user_id) {
        User_id = user_id;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getOwner_name() {
        return Owner_name;
    }

    public void setOwner_name(String owner_name) {
        Owner_name = owner_name;
    }

    public String getOwner_number() {
        return Owner_Number;
    }

    public void setOwner_number(String owner_number) {
        Owner_Number = owner_number;
    }

    public String getRent() {
        return Rent;
    }

    public void setRent(String rent) {
        Rent = rent;
    }

    public String getDeposit() {
        return Deposit;
    }

    public void setDeposit(String deposit) {
        Deposit = deposit;
    }

    /**
     * Reads the TenantType field, which fromJSON fills from JSON key "TenantType".
     */
    public String getTenent_type() {
        return TenantType;
    }

    public void setTenent_type(String tenent_type) {
        TenantType = tenent_type;
    }

    /**
     * House size is the BHK field, filled from JSON key "BHK".
     */
    public String getHouse_size() {
        return BHK;
    }

    public void setHouse_size(String house_size) {
        BHK = house_size;
    }

    public String getHouse_type() {
        return HouseType;
    }

    public void setHouse_type(String house_type) {
        HouseType = house_type;
    }

    public String getWater_supply() {
        return Water_Supply;
    }

    public void setWater_supply(String water_supply) {
        Water_Supply = water_supply;
    }

    public String getFurnishing() {
        return Furnished;
    }

    public void setFurnishing(String furnishing) {
        Furnished = furnishing;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * Maps to Available_From, filled from JSON key "Available_From".
     */
    public String getAvailable_by() {
        return Available_From;
    }

    public void setAvailable_by(String available_by) {
        Available_From = available_by;
    }

    public String getBathrooms_type() {
        return BathroomsType;
    }

    public void setBathrooms_type(String bathrooms_type) {
        BathroomsType = bathrooms_type;
    }

    public String getBathrooms_count() {
        return Bathrooms;
    }

    public void setBathrooms_count(String bathrooms_count) {
        Bathrooms = bathrooms_count;
    }

    public Boolean getCar_parking() {
        return Car_parking;
    }

    public void setCar_parking(Boolean car_parking) {
        Car_parking = car_parking;
    }

    public Boolean getTwo_wheeler_parking() {
        return two_wheeler_parking;
    }

    /**
     * Returns the list object itself, so a caller's changes alter this Property's pictures; the
     * list is not persisted, so a row loaded by ORMLite starts with an empty list.
     */
    public ArrayList<String> getPicStringArrayList() {
        return picStringArrayList;
    }

    public void setPicStringArrayList(ArrayList<String> picStringArrayList) {
        this.picStringArrayList = picStringArrayList;
    }

    public void setTwo_wheeler_parking(Boolean two_wheeler_parking) {
        this.two_wheeler_parking = two_wheeler_parking;
    }

    public Boolean getLift() {
        return lift;
    }

    public void setLift(Boolean lift) {
        this.lift = lift;
    }

    public Boolean getSecurity() {
        return security;
    }

    public void setSecurity(Boolean security) {
        this.security = security;
    }

    public Boolean getPowerBackup() {
        return powerBackup;
    }

    public void setPowerBackup(Boolean power_backup) {
        this.powerBackup = power_backup;
    }

    public Boolean getFullAmmenities() {
        return fullAmmenities;
    }

    public void setFullAmmenities(Boolean fullAmmenities) {
        this.fullAmmenities = fullAmmenities;
    }

    public String getFacing() {
        return facing;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }


    /**
     * Builds a Property from one server object. The result is returned even when parsing stops
     * part way, so callers cannot tell a full object from a partial one.
     */
    public static Property fromJSON(JSONObject jo) {


        Log.d("fromJSON", "runs");

        Property mProperty = new Property();

        // getString and getJSONArray throw JSONException when a key is absent, and the single
        // catch below means the first absent key ends parsing. For example, a missing "Deposit"
        // leaves Rent and rent_negotiable set, while Deposit, Area and every later field keep
        // defaults such as "" and null.
        try {

            mProperty.setUser_id(jo.getString("User_id"));
            Log.d("fromJSON", "user id is " + mProperty.getUser_id());

            mProperty.setServerId(jo.getString("serverId"));
            Log.d("fromJSON", "server id is " + mProperty.getServerId());

            mProperty.setLat(jo.getString("Lat"));
            Log.d("fromJSON", "lat is " + mProperty.getLat());

            mProperty.setLong(jo.getString("Long1"));
            Log.d("fromJSON", "long is " + mProperty.getLong());

            // Android's org.json getString turns a JSON number 1 into "1" and a JSON null into
            // "null"; only "1" gives true, so "0", "true" or null all give false.
            if (jo.getString("active").equals("1")) {
                mProperty.setActive(true);
                Log.d("fromJSON", "active is " + mProperty.isActive());
            } else {
                mProperty.setActive(false);
                Log.d("fromJSON", "active is " + mProperty.isActive());
            }

            // The "pics" array goes to Pictures.fromJSON, and its list replaces the default empty
            // list; a missing or non-array "pics" throws and stops parsing before Owner_Number.
            mProperty.setPicStringArrayList(Pictures.fromJSON(jo.getJSONArray("pics")));

            mProperty.setOwner_number(jo.getString("Owner_Number"));
            Log.d("fromJSON", "number is " + mProperty.getOwner_number());

            mProperty.setRent(jo.getString("Rent"));
            Log.d("fromJSON", "rent is " + mProperty.getRent());

            if (jo.getString("rent_negotiable").equals("1")) {
                mProperty.setRent_negotiable(true);
                Log.d("fromJSON", "setRent_negotiable is " + mProperty.isRent_negotiable());
            } else {
                mProperty.setRent_negotiable(false);
                Log.d("fromJSON", "setRent_negotiable is " + mProperty.isRent_negotiable());

            }

            mProperty.setDeposit(jo.getString("Deposit"));
            if (jo.getString("deposit_negotiable").equals("1")) {
                mProperty.setDeposit_negotiable(true);
                Log.d("fromJSON", "setDeposit_negotiable is " + mProperty.isDeposit_negotiable());

            } else {
                mProperty.setDeposit_negotiable(false);
                Log.d("fromJSON", "setDeposit_negotiable is " + mProperty.isDeposit_negotiable());

            }

            // Area is the only plain string here where a JSON null becomes ""; fields such as
            // maintenance or floor keep the literal text "null".
            if (jo.getString("Area").equals("null")) {

                mProperty.setArea("");
            } else {
                mProperty.setArea(jo.getString("Area"));
            }
            Log.d("fromJSON", "area is " + mProperty.getArea());

            mProperty.setTenent_type(jo.getString("TenantType"));
            Log.d("fromJSON", "setTenent_type is " + mProperty.getTenent_type());

            mProperty.setHouse_size(jo.getString("BHK"));

            mProperty.setHouse_type(jo.getString("HouseType"));

            mProperty.setMaintenance(jo.getString("maintenance"));

            mProperty.setFloor(jo.getString("floor"));

            mProperty.setWater_supply(jo.getString("Water_Supply"));

            mProperty.setFurnishing(jo.getString("Furnished"));

            mProperty.setBathrooms_type(jo.getString("BathroomsType"));

            // Amenity flags stay null when the server sends "null".
            if (!jo.getString("Car_parking").equals("null")) {
                // Three outcomes: "null" keeps the field null, "1" gives true, and anything else,
                // such as "0", gives false; the five blocks below follow the same rule.
                if (jo.getString("Car_parking").equals("1")) {
                    mProperty.setCar_parking(true);
                } else
                    mProperty.setCar_parking(false);
            }
            // Logs the raw JSON string rather than the parsed Boolean, so "null" appears here when
            // car parking stays null.
            Log.d("fromJson", "car parking value is " + jo.getString("Car_parking"));


            if (!jo.getString("two_wheeler_parking").equals("null")) {
                if (jo.getString("two_wheeler_parking").equals("1")) {
                    mProperty.setTwo_wheeler_parking(true);
                } else
                    mProperty.setTwo_wheeler_parking(false);
            }


            if (!jo.getString("lift").equals("null")) {

                if (jo.getString("lift").equals("1"))
                    mProperty.setLift(true);
                else
                    mProperty.setLift(false);
            }


            if (!jo.getString("security").equals("null")) {

                if (jo.getString("security").equals("1"))
                    mProperty.setSecurity(true);
                else
                    mProperty.setSecurity(false);
            }


            if (!jo.getString("powerBackup").equals("null")) {

                if (jo.getString("powerBackup").equals("1"))
                    mProperty.setPowerBackup(true);
                else
                    mProperty.setPowerBackup(false);
            }


            if (!jo.getString("fullAmmenities").equals("null")) {

                if (jo.getString("fullAmmenities").equals("1"))
                    mProperty.setFullAmmenities(true);
                else
                    mProperty.setFullAmmenities(false);
            }
            mProperty.setBathrooms_count(jo.getString("Bathrooms"));

            if (jo.getString("availability") != null) {
                mProperty.setAvailability(jo.getString("availability"));
            }

            mProperty.setAvailable_by(jo.getString("Available_From"));


            mProperty.setLandmark(jo.getString("landmark"));

            mProperty.setAddress(jo.getString("address"));

            if (jo.getString("unique_id") != null) {
                mProperty.setUnique_id(jo.getString("unique_id"));
            }

            // isNull is true both for a missing key and for a JSON null, so unlike the keys above,
            // "facing" can be absent without throwing, and facing then stays "".
            if (!jo.isNull("facing")) {
                mProperty.setFacing(jo.getString("facing"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mProperty;
    }

    /**
     * Builds one Property per array element in order; an empty array gives an empty list.
     * getJSONObject throws for an element that is not an object, and that element is skipped while
     * the loop goes on, so [object, "x", object] gives a list of 2. An object with missing keys
     * still adds a partly filled Property, because fromJSON catches its own errors.
     */
    public static ArrayList<Property> getProperty(JSONArray ja) {
        Log.d("getProperty", "runs");

        ArrayList<Property> arrayList = new ArrayList<>();


        for (int i = 0; i < ja.length(); i++) {
            try {

                arrayList.add(fromJSON(ja.getJSONObject(i)));

                // get(size - 1) is the element just added, since add ran without throwing on the
                // line before.
                Log.d("getAppointments, for", "" + arrayList.get(arrayList.size() - 1).getLandmark());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }
}
