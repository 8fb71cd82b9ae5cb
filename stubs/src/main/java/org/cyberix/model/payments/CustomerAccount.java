// Stand-in for the billing platform: a customer account, to which account operations are booked.
package org.cyberix.model.payments;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;

@Entity
@Table(name = "ar_customer_account")
public class CustomerAccount extends BusinessEntity {

    @ManyToOne
    private Customer customer;

    @OneToMany(mappedBy = "customerAccount")
    private List<BillingAccount> billingAccounts = new ArrayList<>();

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public List<BillingAccount> getBillingAccounts() {
        return billingAccounts;
    }
}
