// Stand-in for the billing platform: a line of an order, acting on a subscription of a user account.
package org.cyberix.model.order;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;

@Entity
@Table(name = "ord_order_item")
public class OrderItem extends BusinessEntity {

    private String itemId;

    @ManyToOne
    private Order order;

    @ManyToOne
    private Subscription subscription;

    @ManyToOne
    private UserAccount userAccount;

    @Enumerated(EnumType.STRING)
    private OrderItemActionEnum action;

    @Enumerated(EnumType.STRING)
    private OrderStatusEnum status;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public void setAction(OrderItemActionEnum action) {
        this.action = action;
    }

    public void setStatus(OrderStatusEnum status) {
        this.status = status;
    }
}
