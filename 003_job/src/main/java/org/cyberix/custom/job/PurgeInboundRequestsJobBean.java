/*
 * Runs outside any caller transaction, reads a month count and counts the matching requests once.
 * It then keeps reading the first page of 500 by ascending id and removing it. Each removed batch
 * leaves the filter, so the first page holds the next rows every time. The loop ends on an empty
 * page or on the first failure, and rows counted but not removed are reported as errors.
 */
package org.cyberix.custom.job;

import java.io.Serializable;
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
import org.cyberix.model.inbound.InboundRequest;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.inbound.InboundRequestService;
import org.slf4j.Logger;

/**
 * Deletes the inbound requests that were created before a cutoff of nbMonths ago, in pages of 500,
 * with the counters and report of PurgeCustomEntityInstanceJobBean.
 */
@Stateless
public class PurgeInboundRequestsJobBean extends BaseJobBean implements Serializable {

	private static final long serialVersionUID = -4906123395427741216L;

	@Inject
	private InboundRequestService inboundRequestService;

	@Inject
	private Logger log;

	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		try {
			// The value must be stored as a Long; any other type fails the cast and ends in the
			// outer catch.
			Long nbMonths = (Long) getParamOrCFValue(jobInstance, "PurgeInboundRequestsJob_nbMonths");
			// A missing or non-positive age is recorded as an error, and nothing is deleted.
			if ((nbMonths == null) || (0L >= nbMonths)) {
				throw new BusinessException("Le paramêtre nbMonths est obligatoire");
			}
			// The cutoff keeps the current time of day: with nbMonths 3 it is the same moment
			// three months earlier.
			Date date = DateUtils.addMonthsToDate(new Date(), -1 * nbMonths.intValue());
			Map<String, Object> filters = new HashMap<>();
			filters.put("toRange auditable.created", date);
			// Counted once before deleting; it is the base for the error count below.
			long nbItemsToProcess = inboundRequestService.count(new PaginationConfiguration(filters));
			long nbItemsCorrectlyProcessed = 0;
			if (nbItemsToProcess > 0) {
				// With 1200 matching rows the loop removes 500, 500 and 200, reads an empty page
				// and reports 1200 correct and 0 errors.
				PaginationConfiguration pg = new PaginationConfiguration(null, 500, filters, null, null, new Object[] { "id", PagingAndFiltering.SortOrder.ASCENDING });
				Set<Long> ids;
				do {
					try {
						List<InboundRequest> rows = inboundRequestService.list(pg);
						ids = rows.stream().map(InboundRequest::getId).collect(Collectors.toSet());
						if (CollectionUtils.isNotEmpty(ids)) {
							inboundRequestService.remove(ids);
							nbItemsCorrectlyProcessed += ids.size();
						}
					} catch (Exception e) {
						// A failed page ends the pass; its rows are counted as errors below.
						log.error(e.getLocalizedMessage(), e);
						// If the second page of those 1200 fails, the run reports 500 correct and
						// 700 with error.
						break;
					}
				} while (CollectionUtils.isNotEmpty(ids));
				result.addNbItemsCorrectlyProcessed(nbItemsCorrectlyProcessed);
				result.addNbItemsProcessedWithError(nbItemsToProcess - nbItemsCorrectlyProcessed);
				result.addReport("Purged " + nbItemsCorrectlyProcessed + " inbound requests");
			}
			result.addNbItemsToProcess(nbItemsToProcess);
		} catch (Exception e) {
			log.error("Failed to purge database", e);
			result.registerError(e.getClass().getName() + " " + e.getMessage());
		}
	}

}
