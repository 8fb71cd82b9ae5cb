// Stand-in for the billing platform: the inbound requests.
package org.cyberix.service.inbound;

import org.cyberix.model.inbound.InboundRequest;
import org.cyberix.service.base.PersistenceService;

public class InboundRequestService extends PersistenceService<InboundRequest> {
}
