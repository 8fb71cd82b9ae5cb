/*
 * Deletes custom entity instances of each template code chosen on the job instance that were
 * created before a cutoff lying the configured number of months in the past. For each code it
 * counts the matching rows, then repeatedly lists a 500-row page sorted by id and removes those
 * ids. Counts, errors and a per-code report go into the shared job result, and an exception
 * outside a page registers one error on it.
 */
package org.cyberix.custom.job;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomEntityInstanceService;
import org.slf4j.Logger;

@Stateless
public class PurgeCustomEntityInstanceJobBean extends BaseJobBean implements Serializable {

	private static final long serialVersionUID = 2226065462536318643L;

	@Inject
	private CustomEntityInstanceService customEntityInstanceService;
	
	@Inject
	private Logger log;

	/**
	 * Runs with no container transaction, so the deletes of the whole purge are not held in one
	 * enclosing transaction.
	 */
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)	
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		try {
			//parameters
			List<String> targetCeis = (ArrayList<String>) getParamOrCFValue(jobInstance, "PurgeCustomEntityInstanceJob_cei_cet_code");	
	        Long nbMonths = ((Long)getParamOrCFValue(jobInstance, "PurgeCustomEntityInstanceJob_cei_nbMonths"));
	        
	        // A missing, zero or negative month count throws here, and the outer catch turns it
	        // into a registered error before anything is deleted.
	        if ((nbMonths == null) || (0L >= nbMonths)){
	        	throw new BusinessException("Le paramêtre nbMonths est obligatoire");
	        }
			/*
			 * treatement
			 */
	        long globalNbItemsToProcess = 0;
			if (CollectionUtils.isNotEmpty(targetCeis)) {
				if((nbMonths != null) && (0L < nbMonths)) {
					for (String targetCei : targetCeis) {
						// The cutoff is now minus nbMonths months, e.g. nbMonths 6 gives a moment
						// six months before the run.
						Date date = DateUtils.addMonthsToDate(new Date(), -1*nbMonths.intValue());
						
						Map<String, Object> filters = new HashMap<>();
						filters.put("cetCode", targetCei);
						filters.put("toRange auditable.created",date);
						PaginationConfiguration pg = new PaginationConfiguration(filters);
		    			// The count is taken once before deleting and serves as the baseline: rows
		    			// it included but that were not removed are reported as errors.
		    			long nbItemsToProcess = customEntityInstanceService.count(pg);
		    			globalNbItemsToProcess += nbItemsToProcess;
		    			long nbItemsCorrectlyProcessed = 0;
		    			if (nbItemsToProcess > 0) {
		    				// The page settings never change between iterations, so each list call
		    				// re-reads the first 500 remaining rows, e.g. 1200 matching rows go as
		    				// 500, 500 and 200, then an empty page ends the loop.
		    				pg = new PaginationConfiguration(null, 500, filters, null, null, new Object[] { "id", PagingAndFiltering.SortOrder.ASCENDING });
		    				List<CustomEntityInstance> rows = null;
		    				do {
		    					try {
		    						rows = customEntityInstanceService.list(pg);
		    						log.info("remaining lines : {}", nbItemsToProcess - nbItemsCorrectlyProcessed);
		    						Set<Long> ids = rows.parallelStream().map(row -> row.getId()).collect(Collectors.toSet());
		    						if(CollectionUtils.isNotEmpty(ids)) {
		    							customEntityInstanceService.remove(ids);
		    							nbItemsCorrectlyProcessed += ids.size();
		    						}else {
		    							break;
		    						}
		    					} catch (Exception e) {
	    							// A failed page is logged, its rows are not counted as
	    							// processed, and it ends this template's pass.
	    							log.error(e.getLocalizedMessage(), e);				                        
	    							break;
			                    }
		    				}while(CollectionUtils.isNotEmpty(rows));
		    				result.addNbItemsCorrectlyProcessed(nbItemsCorrectlyProcessed);
		    				// Errors are the shortfall against the initial count, e.g. 1200
		    				// counted and a failure on the second page gives 500 processed and 700
		    				// with error.
		    				result.addNbItemsProcessedWithError(nbItemsToProcess - nbItemsCorrectlyProcessed);
		    				result.addReport("Purged " + nbItemsCorrectlyProcessed + " " + targetCei + " custom entities");
		    			}
					}
					// Added once after all codes, including codes whose count was zero and which
					// therefore got no report line.
					result.addNbItemsToProcess(globalNbItemsToProcess);
				}
			}

		} catch (Exception e) {
			log.error("Failed to purge database", e);
			result.registerError(e.getClass().getName() + " " + e.getMessage());
		}
	}

}
