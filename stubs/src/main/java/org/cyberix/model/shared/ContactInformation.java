// Stand-in for the billing platform: how a customer is reached.
package org.cyberix.model.shared;

import javax.persistence.Embeddable;

@Embeddable
public class ContactInformation {

    private String email;
    private String mobile;
    private String phone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
