// Stand-in for the billing platform: the accounting codes.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.AccountingCode;
import org.cyberix.service.base.PersistenceService;

public class AccountingCodeService extends PersistenceService<AccountingCode> {
}
