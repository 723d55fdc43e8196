/*
 * Holds six String values with plain getters and setters and no logic: bhk0Prop through bhk4Prop
 * and totalProp.
 */
package in.pm.android.model;

public class Stats {
    /**
     * Values are text exactly as set. Nothing checks that totalProp matches the other five, so
     * arithmetic needs Integer.parseInt, which throws NumberFormatException on null or non-numeric
     * text.
     */
    private String bhk3Prop, bhk2Prop, bhk1Prop, bhk4Prop, totalProp, bhk0Prop;

    public String getBhk3Prop() {
        return bhk3Prop;
    }

    public void setBhk3Prop(String bhk3Prop) {
        this.bhk3Prop = bhk3Prop;
    }

    public String getBhk2Prop() {
        return bhk2Prop;
    }

    public void setBhk2Prop(String bhk2Prop) {
        this.bhk2Prop = bhk2Prop;
    }

    public String getBhk1Prop() {
        return bhk1Prop;
    }

    public void setBhk1Prop(String bhk1Prop) {
        this.bhk1Prop = bhk1Prop;
    }

    public String getBhk4Prop() {
        return bhk4Prop;
    }

    public void setBhk4Prop(String bhk4Prop) {
        this.bhk4Prop = bhk4Prop;
    }

    public String getTotalProp() {
        return totalProp;
    }

    public void setTotalProp(String totalProp) {
        this.totalProp = totalProp;
    }

    public String getBhk0Prop() {
        return bhk0Prop;
    }

    public void setBhk0Prop(String bhk0Prop) {
        this.bhk0Prop = bhk0Prop;
    }

    @Override
    public String toString() {
        // Prints all six fields in the order they are declared: bhk3, bhk2, bhk1, bhk4, total,
        // then bhk0.
        return "ClassPojo [bhk3Prop = " + bhk3Prop + ", bhk2Prop = " + bhk2Prop + ", bhk1Prop = " + bhk1Prop + ", bhk4Prop = " + bhk4Prop + ", totalProp = " + totalProp + ", bhk0Prop = " + bhk0Prop + "]";
    }
}
