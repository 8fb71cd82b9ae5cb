// Stand-in for the billing platform: its persistence, Hibernate on PostgreSQL, one entity manager a thread.
package org.cyberix.jpa;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.cyberix.commons.utils.ParamBeanFactory;

public final class EntityManagerProvider {

    private static final ThreadLocal<EntityManager> ENTITY_MANAGERS = new ThreadLocal<>();
    private static EntityManagerFactory factory;

    private EntityManagerProvider() {
    }

    /**
     * The entity manager of the calling thread. The first call builds the persistence unit: Hibernate updates the tables of the
     * entities, then each schema.sql found on the class path (a module's own tables) is run.
     */
    public static EntityManager getEntityManager() {
        EntityManager entityManager = ENTITY_MANAGERS.get();
        if (entityManager == null) {
            entityManager = getFactory().createEntityManager();
            ENTITY_MANAGERS.set(entityManager);
        }
        return entityManager;
    }

    private static synchronized EntityManagerFactory getFactory() {
        if (factory == null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("javax.persistence.jdbc.url", ParamBeanFactory.getProperty("cyberix.db.url", "jdbc:postgresql://localhost:5432/cyberix"));
            properties.put("javax.persistence.jdbc.user", ParamBeanFactory.getProperty("cyberix.db.user", "cyberix"));
            properties.put("javax.persistence.jdbc.password", ParamBeanFactory.getProperty("cyberix.db.password", "cyberix"));
            EntityManagerFactory newFactory = Persistence.createEntityManagerFactory("cyberix", properties);
            EntityManager entityManager = newFactory.createEntityManager();
            try {
                entityManager.getTransaction().begin();
                for (URL schema : Collections.list(EntityManagerProvider.class.getClassLoader().getResources("schema.sql"))) {
                    try (InputStream in = schema.openStream()) {
                        entityManager.createNativeQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8)).executeUpdate();
                    }
                }
                entityManager.getTransaction().commit();
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read a schema", e);
            } finally {
                entityManager.close();
            }
            factory = newFactory;
        }
        return factory;
    }
}
