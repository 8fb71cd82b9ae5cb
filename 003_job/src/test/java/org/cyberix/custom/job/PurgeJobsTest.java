/*
 * Integration tests for two purge jobs, run against the database through the sql and rows helpers
 * the class inherits. Before each test, a fixed set of custom entity instances and inbound
 * requests of known ages is written. Each test runs a job by the simple name of its class, through
 * run, with parameters set as custom field values on a fresh job instance. It then checks which
 * rows survive, along with the counts, reports and errors in the result.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;
import org.cyberix.test.PlatformTestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class PurgeJobsTest extends PlatformTestSupport {


    @BeforeEach
    void insertRows() {
        // The tables are emptied first, so each test starts from the same five instances (sendinb
        // at 4, 12 and 2 months; zendesk and other at 5) and the same three requests (7, 8 and 1
        // month).
        sql("delete from cust_cei; delete from adm_inbound_request;"
                + "insert into cust_cei (cet_code, created) values ('ce_mess_sendinb', now() - interval '4 months'), ('ce_mess_sendinb', now() - interval '1 year'),"
                + " ('ce_mess_sendinb', now() - interval '2 months'), ('ce_ticket_zendesk', now() - interval '5 months'), ('ce_other', now() - interval '5 months');"
                + "insert into adm_inbound_request (created) values (now() - interval '7 months'), (now() - interval '8 months'), (now() - interval '1 month')");
    }

    @Test
    void purgeCustomEntityInstanceJobDeletesOldInstancesOfTheChosenTemplates() {
        // With a 3-month limit on the two chosen templates, the 4-month and 1-year sendinb rows
        // and the 5-month zendesk row are old enough, giving 3 items. The 2-month sendinb row and
        // the unchosen ce_other row stay.
        JobExecutionResultImpl result = run("PurgeCustomEntityInstanceJob", "PurgeCustomEntityInstanceJob_cei_cet_code",
            new ArrayList<>(Arrays.asList("ce_mess_sendinb", "ce_ticket_zendesk")), "PurgeCustomEntityInstanceJob_cei_nbMonths", 3L);

        assertEquals(List.of("ce_mess_sendinb", "ce_other"), rows("select cet_code from cust_cei order by cet_code"));
        assertEquals(3, result.getNbItemsToProcess());
        assertEquals(3, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithError());
        // containsAll leaves the order of the per-template reports open and allows further
        // reports.
        assertTrue(result.getReports().containsAll(List.of("Purged 2 ce_mess_sendinb custom entities", "Purged 1 ce_ticket_zendesk custom entities")));
        assertTrue(result.getErrors().isEmpty());
    }

    @Test
    void purgeInboundRequestsJobDeletesOldRequests() {
        // With a 6-month limit, the 7-month and 8-month requests go and the 1-month request stays,
        // hence 2 items and one row left.
        JobExecutionResultImpl result = run("PurgeInboundRequestsJob", "PurgeInboundRequestsJob_nbMonths", 6L);

        assertEquals(1, rows("select id from adm_inbound_request where created > now() - interval '2 months'").size());
        assertEquals(1, rows("select id from adm_inbound_request").size());
        assertEquals(2, result.getNbItemsToProcess());
        assertEquals(2, result.getNbItemsCorrectlyProcessed());
        assertEquals(List.of("Purged 2 inbound requests"), result.getReports());
        assertTrue(result.getErrors().isEmpty());
    }

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aPageThatCannotBeDeletedEndsThePassAsErrors() {
        // The foreign key from this table to the zendesk row makes that row's delete fail. The
        // pass is expected to count one error and keep the row.
        sql("create table purge_test_reference (cei_id bigint references cust_cei (id));"
                + "insert into purge_test_reference select id from cust_cei where cet_code = 'ce_ticket_zendesk'");
        try {
            JobExecutionResultImpl result = run("PurgeCustomEntityInstanceJob", "PurgeCustomEntityInstanceJob_cei_cet_code",
                new ArrayList<>(List.of("ce_ticket_zendesk")), "PurgeCustomEntityInstanceJob_cei_nbMonths", 3L);

            assertEquals(0, result.getNbItemsCorrectlyProcessed());
            assertEquals(1, result.getNbItemsProcessedWithError());
            assertEquals(1, rows("select id from cust_cei where cet_code = 'ce_ticket_zendesk'").size());
        } finally {
            // The table is dropped even when an assertion fails. Otherwise its reference would
            // block the delete from cust_cei in the next test's setup.
            sql("drop table purge_test_reference");
        }
    }

    @Test
    void missingOrZeroMonthsIsAnErrorAndNoTemplateDeletesNothing() {
        List<String> codes = new ArrayList<>(List.of("ce_mess_sendinb"));
        // Both a null and a zero month count must give exactly one error from each job. Rows are
        // counted only at the end, so the test proves that none of the runs deleted anything.
        for (Long nbMonths : Arrays.asList(null, 0L)) {
            assertEquals(1, run("PurgeCustomEntityInstanceJob", "PurgeCustomEntityInstanceJob_cei_cet_code", codes, "PurgeCustomEntityInstanceJob_cei_nbMonths", nbMonths)
                .getErrors().size());
            assertEquals(1, run("PurgeInboundRequestsJob", "PurgeInboundRequestsJob_nbMonths", nbMonths).getErrors().size());
        }
        // With no template code given, the job reports no error and no items.
        JobExecutionResultImpl noTemplate = run("PurgeCustomEntityInstanceJob", "PurgeCustomEntityInstanceJob_cei_nbMonths", 3L);
        assertTrue(noTemplate.getErrors().isEmpty());
        assertEquals(0, noTemplate.getNbItemsToProcess());

        // All five instances and three requests remain, so none of the five runs above deleted a
        // row.
        assertEquals(5, rows("select id from cust_cei").size());
        assertEquals(3, rows("select id from adm_inbound_request").size());
    }

    /**
     * codesAndValues alternates a custom field code and its value. An odd length throws
     * ArrayIndexOutOfBoundsException, and a code that is not a String throws ClassCastException.
     * The job is found by the simple name of its class, and the instance gets neither a code nor a
     * save.
     */
    private static JobExecutionResultImpl run(String jobName, Object... codesAndValues) {
        JobInstance jobInstance = new JobInstance();
        for (int i = 0; i < codesAndValues.length; i += 2) {
            jobInstance.setCfValue((String) codesAndValues[i], codesAndValues[i + 1]);
        }
        return ((Job) EjbUtils.getServiceInterface(jobName)).execute(jobInstance);
    }


}
