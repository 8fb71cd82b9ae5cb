// Stand-in for the billing platform: the account operations.
package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.service.base.PersistenceService;

public class AccountOperationService extends PersistenceService<AccountOperation> {

    public Long createAndReturnId(AccountOperation accountOperation) {
        create(accountOperation);
        return accountOperation.getId();
    }
}
