// Stand-in for the billing platform: the side of an account operation.
package org.cyberix.model.payments;

public enum OperationCategoryEnum {
    DEBIT, CREDIT
}
