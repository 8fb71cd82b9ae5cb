// Stand-in for the billing platform: the order items.
package org.cyberix.service.order;

import org.cyberix.model.order.OrderItem;
import org.cyberix.service.base.PersistenceService;

public class OrderItemService extends PersistenceService<OrderItem> {
}
