/*
 * Declares a stateless job in the UTILS category that hands each run to
 * PurgeCustomEntityInstanceJobBean, passing the same result object so the bean's counts, reports
 * and errors land in it. It also declares the two custom fields a job instance is configured with:
 * a required checkbox list of custom entity template codes and an optional month count. The bean
 * reads both by these exact codes, so renaming a code here breaks the lookup there.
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
public class PurgeCustomEntityInstanceJob extends Job {

	@Inject
	private PurgeCustomEntityInstanceJobBean purgeCustomEntityInstanceJobBean;

	@Override
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {		
		purgeCustomEntityInstanceJobBean.execute(result, jobInstance);
	}	
	
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }
    
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();
        CustomFieldTemplate cft = new CustomFieldTemplate();
        
		cft = new CustomFieldTemplate();
		cft.setCode("PurgeCustomEntityInstanceJob_cei_cet_code");
		cft.setAppliesTo("JobInstance_PurgeCustomEntityInstanceJob");
		cft.setActive(true);
		cft.setDescription("Custom Entity Instance Template Code");
		// Each checked box yields one template code, and the bean purges each chosen code
		// separately, so adding an entry to the map below adds a purgeable template.
		cft.setFieldType(CustomFieldTypeEnum.CHECKBOX_LIST);
		
		Map<String, String> valuesList = new HashMap<String, String>();
		valuesList.put("ce_mess_sendinb","ce_mess_sendinb");
		valuesList.put("ce_ticket_zendesk","ce_ticket_zendesk");
		cft.setListValues(valuesList);
		cft.setValueRequired(true);
		
		result.put("PurgeCustomEntityInstanceJob_cei_cet_code", cft);
		
		cft = new CustomFieldTemplate();
		cft.setCode("PurgeCustomEntityInstanceJob_cei_nbMonths");
		cft.setAppliesTo("JobInstance_PurgeCustomEntityInstanceJob");
		cft.setActive(true);
		cft.setDescription("Purge requests older than (in months) *");
		cft.setFieldType(CustomFieldTypeEnum.LONG);
		// Although optional here, the bean fails the run when this value is missing or not above
		// zero.
		cft.setValueRequired(false);
		
		result.put("PurgeCustomEntityInstanceJob_cei_nbMonths", cft);
		
        return result;
    }	
}
