// Stand-in for the billing platform: a request that the platform received, kept with its creation date.
package org.cyberix.model.inbound;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.shared.Auditable;

@Entity
@Table(name = "adm_inbound_request")
public class InboundRequest extends BaseEntity {

    @Embedded
    private Auditable auditable = new Auditable();

    public Auditable getAuditable() {
        return auditable;
    }
}
