/*
 * Defines a stateless job in the UTILS category that hands each run, wrapped by the logging and
 * performance interceptors, to an injected bean. It also publishes five optional fields on its job
 * instances: four boolean report switches and one report end date. The bean fills in the shared
 * result object, and this class adds nothing to it.
 */
package org.cyberix.admin.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Stateless job that only declares its parameters and hands the run to AccountingProvisionExportJobBean.
 */
@Stateless
public class AccountingProvisionExportJob extends Job {

    @Inject
    private AccountingProvisionExportJobBean accountingProvisionExportJobBean;

    @Override
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // All outcome goes through result, which the bean fills in place, so nothing is returned
        // here.
        accountingProvisionExportJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    /**
     * The field codes here are the keys the bean reads through getParamOrCFValue.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // A new map is built on every call, so a caller may change it without affecting later
        // calls.
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();
        addCustomField(result, "AccountingProvisionExportJob_detailedReport", "Detailed report", CustomFieldTypeEnum.BOOLEAN);
        addCustomField(result, "AccountingProvisionExportJob_aggregateReport", "Aggregate report", CustomFieldTypeEnum.BOOLEAN);
        addCustomField(result, "AccountingProvisionExportJob_monthlyReport", "Monthly report", CustomFieldTypeEnum.BOOLEAN);
        addCustomField(result, "AccountingProvisionExportJob_annualReport", "Annual report", CustomFieldTypeEnum.BOOLEAN);
        // Empty means the last day of the previous month.
        addCustomField(result, "AccountingProvisionExportJob_endDateReport", "Report end date", CustomFieldTypeEnum.DATE);
        return result;
    }

    /**
     * Each template is active, optional and bound to the job instance type
     * 'JobInstance_AccountingProvisionExportJob'; it is keyed by its code, so adding the same code
     * twice keeps only the last template.
     */
    private void addCustomField(Map<String, CustomFieldTemplate> result, String code, String description, CustomFieldTypeEnum fieldType) {
        CustomFieldTemplate cft = new CustomFieldTemplate();
        cft.setCode(code);
        cft.setAppliesTo("JobInstance_AccountingProvisionExportJob");
        cft.setActive(true);
        cft.setDescription(description);
        cft.setFieldType(fieldType);
        cft.setValueRequired(false);
        result.put(code, cft);
    }
}
