// Stand-in for the billing platform: the status of an order item.
package org.cyberix.model.order;

public enum OrderStatusEnum {
    IN_CREATION, IN_PROGRESS, COMPLETED
}
