// Stand-in for the billing platform: when an entity was created.
package org.cyberix.model.shared;

import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class Auditable {

    private Date created;

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
