// Stand-in for the billing platform: the provider.
package org.cyberix.service.crm.impl;

import java.util.List;

import org.cyberix.model.crm.Provider;
import org.cyberix.service.base.PersistenceService;

public class ProviderService extends PersistenceService<Provider> {

    /**
     * The provider row (the first one). The platform always holds one: when there is none yet, one with no settings is stored.
     */
    public Provider getProvider() {
        List<Provider> providers = getEntityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getResultList();
        if (providers.isEmpty()) {
            Provider provider = new Provider();
            create(provider);
            return provider;
        }
        return providers.get(0);
    }
}
