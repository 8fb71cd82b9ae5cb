// Stand-in for the billing platform: what an order item does to its subscription.
package org.cyberix.model.order;

public enum OrderItemActionEnum {
    ADD, DELETE
}
