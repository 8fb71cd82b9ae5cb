// Stand-in for the billing platform: an accounting code (a general ledger account).
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_accounting_code")
public class AccountingCode extends BusinessEntity {
}
