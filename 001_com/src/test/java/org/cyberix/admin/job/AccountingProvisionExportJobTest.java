package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;


import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.job.Job;
import org.cyberix.test.PlatformTestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccountingProvisionExportJobTest extends PlatformTestSupport {

    /**
     * Computed once when the class loads, in the ddMMyyyy form used in the file headers.
     */
    private static final String TODAY = DateUtils.formatDateWithPattern(new Date(), "ddMMyyyy");


    @TempDir
    File chroot;

    /**
     * SUB_A sums to 110.004 and SUB_B to -185 for the report of 30/11/2026; both have lines of the month before.
     */
    @BeforeEach
    void insertLines() {
        // Sends the exports under the temporary directory, into
        // exports/metered_electricity_reports.
        System.setProperty("cyberix.chroot.dir", chroot.getPath());
        // Account ids 501 to 504 back the four provision taxes. Lines with poste_compt_code 0 are
        // the TVA lines that take a tax's accounting code.
        sql("truncate ct_accounting_provision_detail, billing_tax, billing_accounting_code cascade;"
                + "insert into billing_accounting_code (id, code) values (501, '445711'), (502, '445712'), (503, '445721'), (504, '445722');"
                + "insert into billing_tax (code, accounting_code_id) values ('TAX_05_PROV_COL', 501), ('TAX_20_PROV_COL', 502), ('TAX_05_PROV_DED', 503), ('TAX_20_PROV_DED', 504);"
                + "insert into ct_accounting_provision_detail (report_id, subscription_code, start_report_date, end_report_date, amount, poste_compt_code,"
                + " poste_compt_label, tax, offer_version, price_level, ps, monthly) values"
                + " ('30112026', 'SUB_A', '2026-11-01', '2026-11-30', 100.004, 311411, 'Consommation', 'AA', 'V1', 'BASE', 6, 'REEL'),"
                + " ('30112026', 'SUB_A', '2026-11-01', '2026-11-30', -10, 311411, 'Consommation', 'AA', 'V1', 'BASE', 6, 'REEL'),"
                + " ('30112026', 'SUB_A', '2026-11-01', '2026-11-30', 20, 0, 'TVA 5,5', 'AA', 'V1', 'BASE', 6, 'REEL'),"
                + " ('30112026', 'SUB_B', '2026-11-01', '2026-11-30', -200, 313511, 'Remboursement', 'AD', 'V2', 'HPHC', 9, 'MENS'),"
                + " ('30112026', 'SUB_B', '2026-11-01', '2026-11-30', 15, 0, 'TVA 20', 'AD', 'V2', 'HPHC', 9, 'MENS'),"
                + " ('31102026', 'SUB_A', '2026-10-01', '2026-10-31', 50, 311411, 'Consommation', 'AA', 'V1', 'BASE', 6, 'REEL'),"
                + " ('31102026', 'SUB_B', '2026-10-01', '2026-10-31', -40, 313511, 'Remboursement', 'AD', 'V2', 'HPHC', 9, 'MENS')");
    }

    @Test
    void exportWritesTheReportsAndFlagsTheLinesExported() {
        JobExecutionResultImpl result = run("2026-11-30");

        assertEquals(List.of(), result.getErrors());
        // Only the detailed flag set yields the _D file alone, as flagsLeftOutCountAsFalse checks.
        assertEquals(List.of("EC20261130_26_AM.csv", "EC20261130_26_D.csv"), List.of(new File(chroot, "exports/metered_electricity_reports").list()).stream().sorted().toList());
        // All 7 lines are flagged, including the two lines of the previous month.
        assertEquals(7, ((Number) rows("select count(*) from ct_accounting_provision_detail where exported and export_date = current_date").get(0)).intValue());
        assertEquals(12, result.getNbItemsCorrectlyProcessed());
    }

    @Test
    void accountAndSignFollowTheSubscriptionSumAndTvaLinesTakeTheTaxCode() {
        run("2026-11-30");

        // The client account and the sign follow each subscription's sum. SUB_A's 110.004 gives
        // 141412 and true, SUB_B's -185 gives 259492 and false. TVA lines get 445711 for SUB_A and
        // 445722 for SUB_B.
        assertEquals(List.of("SUB_A 311411 141412 true", "SUB_A 311411 141412 true", "SUB_A 445711 141412 true", "SUB_B 313511 259492 false",
            "SUB_B 445722 259492 false", "SUB_A 311411 141412 true", "SUB_B 313511 259492 false"),
            rows("select subscription_code || ' ' || poste_compt_code || ' ' || client_account || ' ' || positive from ct_accounting_provision_detail order by id"));
    }

    @Test
    void detailedReportMergesLinesAndMonthlyReportStartsWithTheReprise() throws IOException {
        run("2026-11-30");

        // SUB_A's two 311411 lines merge: 100.004 - 10 = 90.004 is written as 90,00. Amounts are
        // written unsigned, with two decimals and a comma.
        assertEquals(List.of(";;;;;SUB_A;V1;BASE;6;Au réel;;;;;;;;;;;;;;;", ";;;;;1;2;40;;;;;110,00;110,00;259492;;;;;;;;;;",
            ";;;;;2;2;50;;;;;90,00;90,00;311411;AV;;FR1190000001;;;E3-50;;;;", ";;;;;3;2;50;;;;;20,00;20,00;445711;AV;;;;;;;;;",
            ";;;;;SUB_B;V2;HPHC;9;Mensualisé;;;;;;;;;;;;;;;", ";;;;;4;2;50;;;;;185,00;185,00;141412;;;;;;;;;;",
            ";;;;;5;2;40;;;;;200,00;200,00;313511;AY;;;;;;;;;", ";;;;;6;2;50;;;;;15,00;15,00;445722;AY;;;;;;;;;"), lines("EC20261130_26_D.csv").subList(1, 9));
        // The Reprise sections take the October lines (50 and -40) and come before the sections of
        // the current month.
        assertEquals(List.of(header("Reprise FAE "), ";;;;;1;2;50;;;;;50,00;50,00;141412;;;;;;;;;;", ";;;;;2;2;40;;;;;50,00;50,00;311411;AV;;FR1190000001;;;E3-50;;;;",
            header("Reprise AAE "), ";;;;;1;2;40;;;;;40,00;40,00;259492;;;;;;;;;;", ";;;;;2;2;50;;;;;40,00;40,00;313511;AY;;;;;;;;;",
            header("AAE "), ";;;;;1;2;50;;;;;185,00;185,00;259492;;;;;;;;;;", ";;;;;2;2;50;;;;;15,00;15,00;445712;AY;;;;;;;;;",
            ";;;;;3;2;40;;;;;200,00;200,00;313511;AY;;;;;;;;;", header("FAE "), ";;;;;1;2;40;;;;;110,00;110,00;141412;;;;;;;;;;",
            ";;;;;2;2;50;;;;;90,00;90,00;311411;AV;;FR1190000001;;;E3-50;;;;", ";;;;;3;2;50;;;;;20,00;20,00;445711;AV;;;;;;;;;"), lines("EC20261130_26_AM.csv"));
    }

    @Test
    void flagsLeftOutCountAsFalse() {
        JobInstance jobInstance = new JobInstance();
        jobInstance.setCfValue("AccountingProvisionExportJob_detailedReport", true);
        jobInstance.setCfValue("AccountingProvisionExportJob_endDateReport", DateUtils.parseDate("2026-11-30"));

        JobExecutionResultImpl result = ((Job) EjbUtils.getServiceInterface("AccountingProvisionExportJob")).execute(jobInstance);

        assertEquals(List.of(), result.getErrors());
        assertEquals(List.of("EC20261130_26_D.csv"), List.of(new File(chroot, "exports/metered_electricity_reports").list()));
    }

    @Test
    void noLineForTheReportIdsIsErrEec001AndTheEndDateDefaultsToThePreviousMonth() {
        sql("update ct_accounting_provision_detail set report_id = '31082026'");
        // The expected default end date: the last day of the month before today.
        String previousMonth = LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).format(DateTimeFormatter.ofPattern("ddMMyyyy"));

        JobExecutionResultImpl result = run(null);

        String error = "ERR_EEC_001 : Aucune donnée à la date de fin du Rapport " + previousMonth;
        assertEquals(List.of(error), result.getReports());
        assertEquals(List.of("Error when generate CSV :" + error), result.getErrors());
        // When there is no data, no file is written and no line is flagged.
        assertEquals(0, new File(chroot, "exports/metered_electricity_reports").list().length);
        assertTrue(rows("select id from ct_accounting_provision_detail where exported").isEmpty());
    }

    /**
     * A null endDate leaves the date unset, so the job falls back to its default.
     */
    private JobExecutionResultImpl run(String endDate) {
        JobInstance jobInstance = new JobInstance();
        jobInstance.setCfValue("AccountingProvisionExportJob_detailedReport", true);
        jobInstance.setCfValue("AccountingProvisionExportJob_aggregateReport", true);
        jobInstance.setCfValue("AccountingProvisionExportJob_monthlyReport", true);
        jobInstance.setCfValue("AccountingProvisionExportJob_annualReport", false);
        jobInstance.setCfValue("AccountingProvisionExportJob_endDateReport", endDate == null ? null : DateUtils.parseDate(endDate));
        return ((Job) EjbUtils.getServiceInterface("AccountingProvisionExportJob")).execute(jobInstance);
    }

    private String header(String label) {
        // Expected header row of the _AM file. The label is followed directly by today's date.
        return ";;;;;SB;1;FB01;30112026;FR11;" + TODAY + ";EUR;;EC20261130_26_AM;" + label + TODAY + ";;;;;;;;;ZB00;";
    }

    private List<String> lines(String file) throws IOException {
        return Files.readAllLines(new File(chroot, "exports/metered_electricity_reports/" + file).toPath());
    }


}
