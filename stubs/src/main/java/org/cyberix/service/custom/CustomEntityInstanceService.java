// Stand-in for the billing platform: the custom entity instances.
package org.cyberix.service.custom;

import java.util.Date;

import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.service.base.PersistenceService;

public class CustomEntityInstanceService extends PersistenceService<CustomEntityInstance> {

    /**
     * Stamps the creation date, then saves.
     */
    @Override
    public void create(CustomEntityInstance entity) {
        entity.getAuditable().setCreated(new Date());
        super.create(entity);
    }
}
