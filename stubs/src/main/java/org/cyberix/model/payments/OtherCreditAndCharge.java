// Stand-in for the billing platform: an account operation booked by hand, such as a credit.
package org.cyberix.model.payments;

import javax.persistence.Entity;

@Entity
public class OtherCreditAndCharge extends AccountOperation {
}
