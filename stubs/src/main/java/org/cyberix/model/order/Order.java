// Stand-in for the billing platform: an order, with its order and completion dates.
package org.cyberix.model.order;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "ord_order")
public class Order extends BaseEntity {

    private Date orderDate;

    private Date completionDate;

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }
}
