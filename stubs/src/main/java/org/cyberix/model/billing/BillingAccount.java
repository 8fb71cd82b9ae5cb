// Stand-in for the billing platform: a billing account of a customer account, with its address.
package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;

@Entity
@Table(name = "billing_billing_account")
public class BillingAccount extends BusinessEntity {

    @ManyToOne
    private CustomerAccount customerAccount;

    @OneToMany(mappedBy = "billingAccount")
    private List<UserAccount> usersAccounts = new ArrayList<>();

    @Embedded
    private Address address;

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public List<UserAccount> getUsersAccounts() {
        return usersAccounts;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
