// Stand-in for the billing platform: an instance of a custom entity template, its data held as custom field values.
package org.cyberix.model.customEntities;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.shared.Auditable;

@Entity
@Table(name = "cust_cei")
public class CustomEntityInstance extends BusinessEntity {

    private String cetCode;

    @Embedded
    private Auditable auditable = new Auditable();

    public void setCetCode(String cetCode) {
        this.cetCode = cetCode;
    }

    public Auditable getAuditable() {
        return auditable;
    }
}
