// Stand-in for the billing platform: the find, list, create, update and remove of one kind of entity.
package org.cyberix.service.base;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.BaseEntity;

public abstract class PersistenceService<E extends BaseEntity> extends BaseService {

    @SuppressWarnings("unchecked")
    protected Class<E> getEntityClass() {
        Class<?> clazz = getClass();
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        return (Class<E>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public E findById(Long id) {
        return getEntityManager().find(getEntityClass(), id);
    }

    /**
     * The fields to fetch need no fetching here: the entity manager stays open, so they load when read.
     */
    public E findById(Long id, List<String> fetchFields) {
        return findById(id);
    }

    /**
     * The entity with that code, or null.
     */
    public E findByCode(String code) {
        List<E> entities = getEntityManager().createQuery("select e from " + getEntityClass().getSimpleName() + " e where e.code = :code", getEntityClass())
            .setParameter("code", code).getResultList();
        return entities.isEmpty() ? null : entities.get(0);
    }

    public long count(PaginationConfiguration config) {
        Map<String, Object> params = new HashMap<>();
        Query query = getEntityManager().createQuery("select count(e) from " + getEntityClass().getSimpleName() + " e" + config.toClauses("e.", params, false));
        params.forEach(query::setParameter);
        return (Long) query.getSingleResult();
    }

    public List<E> list(PaginationConfiguration config) {
        Map<String, Object> params = new HashMap<>();
        TypedQuery<E> query = getEntityManager().createQuery("select e from " + getEntityClass().getSimpleName() + " e" + config.toClauses("e.", params, true),
            getEntityClass());
        params.forEach(query::setParameter);
        if (config.getFirstRow() != null) {
            query.setFirstResult(config.getFirstRow());
        }
        if (config.getNumberOfRows() != null) {
            query.setMaxResults(config.getNumberOfRows());
        }
        return query.getResultList();
    }

    public void create(E entity) {
        inTransaction(() -> {
            getEntityManager().persist(entity);
            return null;
        });
    }

    public E update(E entity) {
        return inTransaction(() -> getEntityManager().merge(entity));
    }

    public void remove(Set<Long> ids) {
        inTransaction(() -> getEntityManager().createQuery("delete from " + getEntityClass().getSimpleName() + " e where e.id in :ids")
            .setParameter("ids", ids).executeUpdate());
    }
}
