/*
 * Declares a stateless job in the UTILS category that hands each run to
 * PurgeInboundRequestsJobBean with the same result object, so whatever the bean records shows in
 * the job's outcome. Its only configuration is one optional long custom field holding a month
 * count.
 */
package org.cyberix.custom.job;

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
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class PurgeInboundRequestsJob extends Job {

	@Inject
	private PurgeInboundRequestsJobBean purgeInboundRequestsJobBean;

	@Override
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {		
		purgeInboundRequestsJobBean.execute(result, jobInstance);
	}	
	
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }
    
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();
        CustomFieldTemplate cft = new CustomFieldTemplate();
        
		// The code doubles as the map key below and as the name the bean must read, and appliesTo
		// pairs the JobInstance prefix with this job's class name.
		cft.setCode("PurgeInboundRequestsJob_nbMonths");
		cft.setAppliesTo("JobInstance_PurgeInboundRequestsJob");
		cft.setActive(true);
		cft.setDescription("Purge requests older than (in months) *");
		cft.setFieldType(CustomFieldTypeEnum.LONG);
		// Not required, so a job instance can be saved without it, and the bean must cope with an
		// empty value.
		cft.setValueRequired(false);
		
		result.put("PurgeInboundRequestsJob_nbMonths", cft);
		
        return result;
    }	
}
