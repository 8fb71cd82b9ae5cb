// Stand-in for the billing platform: matching status of an account operation, O open and I in dispute.
package org.cyberix.model.payments;

public enum MatchingStatusEnum {
    O, I
}
