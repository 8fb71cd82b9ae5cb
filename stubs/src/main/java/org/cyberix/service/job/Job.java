// Stand-in for the billing platform: base of every job, and the entry that the host calls to run one.
package org.cyberix.service.job;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.jpa.EntityManagerProvider;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.slf4j.Logger;

public abstract class Job {

    @Inject
    protected Logger log;

    protected abstract void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException;

    public abstract JobCategoryEnum getJobCategory();

    /**
     * The job's parameters by code; a job without parameters declares none.
     */
    public Map<String, CustomFieldTemplate> getCustomFields() {
        return new HashMap<>();
    }

    /**
     * Runs the job in a transaction, committed at its end, and returns its result. An exception that escapes the job rolls the
     * transaction back and is registered as an error of the result.
     */
    public JobExecutionResultImpl execute(JobInstance jobInstance) {
        JobExecutionResultImpl result = new JobExecutionResultImpl();
        EntityManager entityManager = EntityManagerProvider.getEntityManager();
        entityManager.clear();
        EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        try {
            execute(result, jobInstance);
            transaction.commit();
        } catch (RuntimeException e) {
            log.error("Job failed", e);
            if (transaction.isActive()) {
                transaction.rollback();
            }
            result.registerError(e.getClass().getName() + " " + e.getMessage());
        }
        return result;
    }
}
