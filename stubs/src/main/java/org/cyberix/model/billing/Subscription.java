// Stand-in for the billing platform: a subscription of a user account to an offer.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.OfferTemplate;

@Entity
@Table(name = "billing_subscription")
public class Subscription extends BusinessEntity {

    @ManyToOne
    private UserAccount userAccount;

    @ManyToOne
    private OfferTemplate offer;

    private Date subscriptionDate;

    private Date terminationDate;

    private Date subscribedTillDate;

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public OfferTemplate getOffer() {
        return offer;
    }

    public void setOffer(OfferTemplate offer) {
        this.offer = offer;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public void setTerminationDate(Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    public Date getSubscribedTillDate() {
        return subscribedTillDate;
    }
}
