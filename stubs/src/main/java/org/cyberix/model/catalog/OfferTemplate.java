// Stand-in for the billing platform: the offer that a subscription subscribes to.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_offer_template")
public class OfferTemplate extends BusinessEntity {

    /**
     * The offer's name, its description here, or its code when it has none.
     */
    public String getNameOrCode() {
        return getDescription() != null && !getDescription().isBlank() ? getDescription() : getCode();
    }
}
