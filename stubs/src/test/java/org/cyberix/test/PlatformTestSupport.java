package org.cyberix.test;

import java.util.List;

import javax.persistence.EntityManager;

import org.cyberix.jpa.EntityManagerProvider;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the platform stand-in's container around a test class, and runs SQL on its database.
 */
public abstract class PlatformTestSupport {

    protected static WeldContainer container;

    @BeforeAll
    static void startContainer() {
        container = new Weld().initialize();
    }

    @AfterAll
    static void stopContainer() {
        container.close();
    }

    protected static void sql(String statements) {
        EntityManager entityManager = EntityManagerProvider.getEntityManager();
        entityManager.getTransaction().begin();
        entityManager.createNativeQuery(statements).executeUpdate();
        entityManager.getTransaction().commit();
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> rows(String query) {
        return EntityManagerProvider.getEntityManager().createNativeQuery(query).getResultList();
    }
}
