// Stand-in for the billing platform: base of its services, over the calling thread's entity manager.
package org.cyberix.service.base;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.cyberix.jpa.EntityManagerProvider;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

public abstract class BaseService {

    /**
     * The calling thread's entity manager. Outside a transaction it is cleared first, so that every read sees the database as it
     * is.
     */
    public EntityManager getEntityManager() {
        EntityManager entityManager = EntityManagerProvider.getEntityManager();
        if (!entityManager.getTransaction().isActive()) {
            entityManager.clear();
        }
        return entityManager;
    }

    /**
     * Rows of a native select as maps keyed by column label; params may be null.
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public List<Map<String, Object>> executeNativeSelectQuery(String query, Map<String, Object> params) {
        return createNativeQuery(query, params).unwrap(NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE).getResultList();
    }

    protected Query createNativeQuery(String query, Map<String, Object> params) {
        Query nativeQuery = getEntityManager().createNativeQuery(query);
        if (params != null) {
            params.forEach(nativeQuery::setParameter);
        }
        return nativeQuery;
    }

    /**
     * Runs a write in the running transaction, or in one of its own when none runs.
     */
    protected <T> T inTransaction(Supplier<T> work) {
        EntityTransaction transaction = getEntityManager().getTransaction();
        if (transaction.isActive()) {
            return work.get();
        }
        transaction.begin();
        try {
            T result = work.get();
            transaction.commit();
            return result;
        } catch (RuntimeException e) {
            if (transaction.isActive()) {
                transaction.rollback();
            }
            throw e;
        }
    }
}
