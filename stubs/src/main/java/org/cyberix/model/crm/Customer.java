// Stand-in for the billing platform: a customer, with its name, address, contact and customer accounts.
package org.cyberix.model.crm;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;

@Entity
@Table(name = "crm_customer")
public class Customer extends BusinessEntity {

    @Embedded
    private Name name;

    @Embedded
    private Address address;

    @Embedded
    private ContactInformation contactInformation;

    @OneToMany(mappedBy = "customer")
    private List<CustomerAccount> customerAccounts = new ArrayList<>();

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ContactInformation getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(ContactInformation contactInformation) {
        this.contactInformation = contactInformation;
    }
}
