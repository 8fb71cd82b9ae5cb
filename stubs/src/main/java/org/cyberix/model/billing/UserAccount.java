// Stand-in for the billing platform: a user account of a billing account, holder of subscriptions.
package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_user_account")
public class UserAccount extends BusinessEntity {

    @ManyToOne
    private BillingAccount billingAccount;

    @OneToMany(mappedBy = "userAccount")
    private List<Subscription> subscriptions = new ArrayList<>();

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
