// Stand-in for the billing platform: the country of an address, written as its code.
package org.cyberix.model.shared;

import javax.persistence.Embeddable;

@Embeddable
public class Country {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return countryCode;
    }
}
