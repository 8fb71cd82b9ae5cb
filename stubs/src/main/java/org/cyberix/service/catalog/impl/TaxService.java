// Stand-in for the billing platform: the taxes.
package org.cyberix.service.catalog.impl;

import org.cyberix.model.catalog.Tax;
import org.cyberix.service.base.PersistenceService;

public class TaxService extends PersistenceService<Tax> {
}
