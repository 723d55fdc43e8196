/*
 * Carries the market feed filters as six lists of strings, one per filter dimension. The lists are
 * set before sending and read back through getters.
 */
package in.pm.android.model;

import java.util.List;

/**
 * Market feed filters, sent as the feed request's "filters" JSON; field names are its keys.
 */
public class FiltersModel {
    /**
     * Every list starts null, so a filter that was never set goes out as null or is left out,
     * rather than sent as an empty list.
     */
    private List<String> areas;
    /**
     * city is singular but holds a list like the others. The name is the key sent, so it must not
     * be pluralised.
     */
    private List<String> city;
    private List<String> postingType;
    private List<String> accomodationType;
    private List<String> businessType;
    private List<String> propertyTypes;

    public List<String> getAreas() {
        return areas;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list change the filter
     * too.
     */
    public void setAreas(List<String> areas) {
        this.areas = areas;
    }

    public List<String> getCity() {
        return city;
    }

    public void setCity(List<String> city) {
        this.city = city;
    }

    public List<String> getPostingType() {
        return postingType;
    }

    public void setPostingType(List<String> postingType) {
        this.postingType = postingType;
    }

    public List<String> getAccomodationType() {
        return accomodationType;
    }

    public void setAccomodationType(List<String> accomodationType) {
        this.accomodationType = accomodationType;
    }

    public List<String> getBusinessType() {
        return businessType;
    }

    public void setBusinessType(List<String> businessType) {
        this.businessType = businessType;
    }

    public List<String> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(List<String> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    @Override
    public String toString() {
        return "ClassPojo [areas = " + areas + ", city = " + city + ", postingType = " + postingType + ", accomodationType = " + accomodationType + ", businessType = " + businessType + ", propertyTypes = " + propertyTypes + "]";
    }
}
