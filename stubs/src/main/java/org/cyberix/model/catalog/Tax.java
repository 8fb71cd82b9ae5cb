// Stand-in for the billing platform: a tax and its accounting code.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.AccountingCode;

@Entity
@Table(name = "billing_tax")
public class Tax extends BusinessEntity {

    @ManyToOne
    private AccountingCode accountingCode;

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(AccountingCode accountingCode) {
        this.accountingCode = accountingCode;
    }
}
