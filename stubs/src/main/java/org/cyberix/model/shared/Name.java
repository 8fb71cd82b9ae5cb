// Stand-in for the billing platform: the name of a customer.
package org.cyberix.model.shared;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class Name {

    @ManyToOne
    private Title title;

    private String firstName;

    private String lastName;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name, or null when neither is known.
     */
    public String getFullName() {
        if (firstName == null && lastName == null) {
            return null;
        }
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }
}
