// Stand-in for the billing platform: the customer accounts.
package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.base.PersistenceService;

public class CustomerAccountService extends PersistenceService<CustomerAccount> {
}
