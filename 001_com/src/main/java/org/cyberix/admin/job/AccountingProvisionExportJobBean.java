/*
 * Exports accounting provision rows from the ct_accounting_provision_detail table into
 * semicolon-separated CSV files under the chroot exports directory, one file per calendar year of
 * the rows' end report dates. execute first rewrites each row's client account, sign flag and, for
 * TVA-labelled rows, its posting code from per-subscription sums of amounts. It then optionally
 * writes a detailed report grouped by subscription, and aggregated reports that pair the current
 * report with an earlier monthly or annual one. Each report queues the ids of the rows it maps in
 * exportedLines, and execute marks all of them exported in one final update.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.compta.CtAccountingProvisionDetailDto;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;

@Stateless
public class AccountingProvisionExportJobBean extends BaseJobBean {

    /**
     * Format of report_id values and of the dates in file header lines; 31 January 2024 gives
     * 31012024.
     */
    private static final String PATTERN_DATE = "ddMMyyyy";
    /**
     * Reads every row of one report; :date is bound in updateAccountingProvision, which may append
     * OR clauses for earlier reports. buildDto reads the columns by position, so this select list
     * and that mapper must change together.
     */
    private static final String SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID = "select subscription_code, start_report_date, end_report_date, amount, id, " +
            "poste_compt_code, poste_compt_label, tax, report_id from ct_accounting_provision_detail where report_id = :date ";
    /**
     * Five leading empty columns that start every written CSV line.
     */
    private static final String EMPTY_COLS = ";;;;;";

    /**
     * Date part of file names, e.g. 20240131.
     */
    private static final String YYYYMMDD = "yyyyMMdd";
    /**
     * Amounts are written with two decimals, half-up: 10.005 becomes 10.01 and -12.345 becomes
     * -12.35.
     */
    private static final int SCALE = 2;
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;
    private static final String SINGLE_QUOTE = "'";


    private static final String CT_ACCOUNTING_PROVISION_DETAIL_TABLE = "ct_accounting_provision_detail";
    /**
     * Client account stored on rows whose per-report sum is zero or positive; aggregated blocks
     * and total lines also select on this value.
     */
    private static final String POSTIF_POST_COMPTE = "141412";
    /**
     * Client account stored on rows whose per-report sum is negative.
     */
    private static final String NEGATIF_POST_COMPTE = "259492";

    // filled from parallel streams
    private Map<String, Long> postsComptesCache = new ConcurrentHashMap<>();

    /**
     * Looks up tax accounting codes in getPostCompteByTax.
     */
    @Inject
    private TaxService taxService;

    /**
     * Supplies the chroot directory under which export files are written.
     */
    @Inject
    protected ParamBeanFactory paramBeanFactory;

    /**
     * Source of the entity manager for every native select and update in this job.
     */
    @Inject
    private CustomTableService customTableService;
    /**
     * Ids queued by the reports during the current execute call; reset at its start and flushed
     * into one exported=true update at its end. Being a set, an id queued by two reports is
     * updated once.
     */
    private Set<Long> exportedLines;
    @Inject
    private Logger log;

    /**
     * Set by execute; createNewFileIfNotExist resolves every file name against it, so reports must
     * run after execute has set it.
     */
    private File rootDir;


    /**
     * Writes the aggregated report: rows of an earlier report (previous month end for monthly,
     * same month a year back for annual) become reprise blocks, then rows of the current report
     * are appended to the same per-year file. XX gets the two-digit year and Z gets M, A or
     * nothing; monthly for 31/01/2024 with 2023 rows gives EC20240131_23_AM. Returns how many rows
     * fell inside a single calendar year across both reports.
     */
    private int generateAggregatedMeteredElectricityReport(Date endDateReport, boolean monthlyReport, boolean annualReport) throws IOException {

        String fileName = "EC"
                .concat(DateUtils.formatDateWithPattern(endDateReport, YYYYMMDD))
                .concat("_XX_AZ");
        // Only when neither flag is set does the earlier query use the same report date as the
        // current one.
        Date reportId = endDateReport;
        String z = "";
        if (monthlyReport) {
            // Previous month end: 31/03/2024 gives 29/02/2024 at local midnight.
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault())
                    .minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            reportId = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            z = "M";
        } else if (annualReport) {
            // Goes back one year and takes that month's last day: 31/01/2024 gives 31/01/2023,
            // 29/02/2024 gives 28/02/2023.
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault())
                    .minusYears(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            reportId = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            z = "A";
        }

        Map<Integer, List<CtAccountingProvisionDetailDto>> repriseByYear = new HashMap<>();
        Map<Integer, List<CtAccountingProvisionDetailDto>> currentByYear = new HashMap<>();
        // Counts rows that fall inside one calendar year in either report; a row whose period
        // crosses a year boundary matches no year and is neither counted nor written.
        int ok = 0;
        // Ids of every mapped row of both reports, whether or not it lands in a file.
        List<Long> linesToUpdate = new ArrayList<>();
        //previous monthly or annual report
        String date = DateUtils.formatDateWithPattern(reportId, PATTERN_DATE);
        // toAggregatedReportDto reads these columns by position, so this select list and that
        // mapper must stay in step.
        List<Object[]> resultList = customTableService.getEntityManager().createNativeQuery(
                        "select poste_compt_code, tax, client_account,start_report_date, end_report_date, amount, id, poste_compt_label " +
                                " from ct_accounting_provision_detail where report_id = :date")
                .setParameter("date", date)
                .getResultList();
        if (!resultList.isEmpty()) {
            // Rows that fail mapping come back null and are dropped here.
            List<CtAccountingProvisionDetailDto> details = resultList.parallelStream()
                    .map(this::toAggregatedReportDto)
                    .filter(Objects::nonNull)
                    .sorted(sortedAggregatedReport())
                    .collect(Collectors.toList());

            // Years come from end report dates only; each year then keeps rows whose start and end
            // both lie within 1 January to 31 December of it.
            List<Integer> years = details.parallelStream()
                    .map(ct -> DateUtils.getYearFromDate(ct.getEndReportDate()))
                    .distinct()
                    .collect(Collectors.toList());
            for (Integer year : years) {
                Date startDate = DateUtils.parseDate(year + "-01-01");
                Date endDate = DateUtils.parseDate(year + "-12-31");
                // Accepts 01/12/2023-31/12/2023 for 2023, but 15/12/2023-15/01/2024 for neither
                // 2023 nor 2024.
                Predicate<CtAccountingProvisionDetailDto> predicateDate = o ->
                        o.getStartReportDate() != null
                                && o.getEndReportDate() != null
                                && !startDate.after(o.getStartReportDate())
                                && !endDate.before(o.getEndReportDate());
                List<CtAccountingProvisionDetailDto> detail = details.parallelStream()
                        .filter(predicateDate)
                        .collect(Collectors.toList());
                ok += detail.size();
                repriseByYear.computeIfAbsent(year, k -> new ArrayList<>()).addAll(detail);
            }

            linesToUpdate.addAll(details.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList()));
        }

        //current report
        String dateCurrent = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE);
        // Same select as above, for the current report date.
        List<Object[]> resultListCurrent = customTableService.getEntityManager().createNativeQuery(
                        "select poste_compt_code, tax, client_account,start_report_date, end_report_date, amount, id, poste_compt_label " +
                                " from ct_accounting_provision_detail where report_id = :date")
                .setParameter("date", dateCurrent)
                .getResultList();
        if (!resultListCurrent.isEmpty()) {
            // Unlike the earlier report's rows, these are not sorted.
            List<CtAccountingProvisionDetailDto> detailsCurrent = resultListCurrent.parallelStream()
                    .map(this::toAggregatedReportDto)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            List<Integer> yearsCurrent = detailsCurrent.parallelStream()
                    .map(ct -> DateUtils.getYearFromDate(ct.getEndReportDate()))
                    .distinct()
                    .collect(Collectors.toList());


            for (Integer year : yearsCurrent) {
                Date startDate = DateUtils.parseDate(year + "-01-01");
                Date endDate = DateUtils.parseDate(year + "-12-31");
                // Same inclusive year window as the earlier report, written with before and after
                // the other way round.
                Predicate<CtAccountingProvisionDetailDto> predicateDate = o ->
                        o.getStartReportDate() != null
                                && o.getEndReportDate() != null
                                && !o.getStartReportDate().before(startDate)
                                && !o.getEndReportDate().after(endDate);
                List<CtAccountingProvisionDetailDto> detail = detailsCurrent.parallelStream()
                        .filter(predicateDate)
                        .collect(Collectors.toList());

                ok += detail.size();
                currentByYear.computeIfAbsent(year, k -> new ArrayList<>()).addAll(detail);
            }
            linesToUpdate.addAll(detailsCurrent.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList()));
        }

        // A year gets a file if either report has rows for it.
        Set<Integer> yearsFound = new HashSet<>();
        yearsFound.addAll(repriseByYear.keySet());
        yearsFound.addAll(currentByYear.keySet());
        //generate file
        for (Integer year : yearsFound) {
            // Two-digit year: 2023 gives 23.
            String xx = year.toString().substring(2);
            // The date part is digits, so XX and Z occur only in the suffix.
            String name = fileName.replace("XX", xx).replace("Z", z);
            // Any file of the same name from an earlier run is deleted and recreated empty.
            File file = createNewFileIfNotExist(name);

            List<CtAccountingProvisionDetailDto> detailsRepriseList = repriseByYear.getOrDefault(year, Collections.emptyList());

            boolean reprise = true;
            // generateAggregatedReportLinesPerYear returns the counter it was given, so both
            // reports' blocks start numbering at 1.
            Integer increment = 1;
            // The earlier report is written first without append, truncating the file; the current
            // report is appended after it, so reprise blocks precede current ones.
            if (!detailsRepriseList.isEmpty()) {
                increment = generateAggregatedReportLinesPerYear(increment, dateCurrent, name, file, detailsRepriseList, false, reprise);
            }
            reprise = false;
            List<CtAccountingProvisionDetailDto> detailsCurrentList = currentByYear.getOrDefault(year, Collections.emptyList());
            if (!detailsCurrentList.isEmpty()) {
                generateAggregatedReportLinesPerYear(increment, dateCurrent, name, file, detailsCurrentList, true, reprise);
            }
        }
        // Ids are only queued here; execute issues the exported update after all reports.
        updateLinesAsExported(linesToUpdate);
        return ok;
    }


    /**
     * Job entry point, run in its own new transaction. Flags and the end date come from job
     * parameters or custom fields; a missing flag counts as false. Any exception, including the
     * BusinessException raised when the report has no rows, is logged and registered as a job
     * error rather than rethrown, and files already written are left on disk.
     */
    @JpaAmpNewTx
    @Interceptors({JobLoggingInterceptor.class, PerformanceInterceptor.class})
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        try {
            Boolean detailedReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_detailedReport");
            Boolean aggregatedReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_aggregateReport");
            Boolean monthlyReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_monthlyReport");
            Boolean annualReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_annualReport");
            Date endDateReport = (Date) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_endDateReport");
            // Reset on every run; the field lives on the pooled bean instance, so ids from a
            // previous run would otherwise be marked again.
            exportedLines = new HashSet<>();
            rootDir = new File(paramBeanFactory.getChrootDir() + "/exports/metered_electricity_reports/");
            // mkdirs returns false when the directory already exists, so the debug line appears
            // only when it is created.
            if (rootDir.mkdirs()) {
                log.debug("the root dir {}  ", rootDir);
            }

            if (endDateReport == null) {
                // Defaults to the last day of the previous month at local midnight: a run on
                // 15/03/2024 uses 29/02/2024.
                LocalDateTime lastDayPreviousMonth = LocalDate.now()
                        .minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
                endDateReport = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            }
            // This must run before the reports, because it rewrites client_account, positive and
            // poste_compt_code, which the report queries read back. Its BusinessException on
            // missing data reaches the catch below before any file is written.
            updateAccountingProvision(endDateReport, result, Boolean.TRUE.equals(monthlyReport), Boolean.TRUE.equals(annualReport));
            // The detailed report sets the count and aggregated reports add to it; with both
            // monthly and annual flags, both aggregated runs read and count the current report's
            // rows.
            int ok = 0;
            if (Boolean.TRUE.equals(detailedReport)) {
                ok = generateDetailedMeteredElectricityReport(endDateReport);
            }
            if (Boolean.TRUE.equals(aggregatedReport)) {
                // Annual runs before monthly; they write files ending AA and AM, so neither
                // overwrites the other.
                if (Boolean.TRUE.equals(annualReport)) {
                    ok += generateAggregatedMeteredElectricityReport(endDateReport, false, true);
                }
                if (Boolean.TRUE.equals(monthlyReport)) {
                    ok += generateAggregatedMeteredElectricityReport(endDateReport, true, false);
                }
            }
            // One native update marks every queued id exported with the database's current date;
            // ids 4 and 9 give where id in (4,9).
            if(CollectionUtils.isNotEmpty(exportedLines)){
                String query = "update ct_accounting_provision_detail set exported=true, export_date=CURRENT_DATE where id in (ids)";
                String idsString = exportedLines.stream().map(id -> id + "").collect(Collectors.joining(","));
                query = query.replace("ids", idsString);
                customTableService.getEntityManager().createNativeQuery(query).executeUpdate();
            }

            result.setNbItemsCorrectlyProcessed(ok);
        } catch (Exception e) {
            log.error("Error when generate CSV : ", e);
            result.registerError("Error when generate CSV :" + e.getMessage());
        }
    }

    /**
     * Writes the detailed report into files named EC<yyyyMMdd>_<yy>_D, one per year of the rows'
     * end date. The select skips rows with any needed column null, and toReportDetailDto drops
     * rows whose client_account is null or whose values fail to cast. Returns the number of mapped
     * rows, all of which are queued for the exported flag.
     */
    private int generateDetailedMeteredElectricityReport(Date endDateReport) throws IOException {
        String fileName = "EC"
                .concat(DateUtils.formatDateWithPattern(endDateReport, YYYYMMDD))
                .concat("_XX_D");

        String date = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE);
        List<Object[]> resultList = customTableService.getEntityManager().createNativeQuery(
                        "select subscription_code, poste_compt_code, tax, client_account, offer_version, price_level, ps, " +
                                "monthly, amount, start_report_date, end_report_date, id " +
                                "from ct_accounting_provision_detail where subscription_code is not null and poste_compt_code is not null " +
                                " and tax is not null and offer_version is not null and price_level is not null and ps is not null and monthly is not null and " +
                                "amount is not null and start_report_date is not null and end_report_date is not null  and report_id = :date order by 1")
                .setParameter("date", date)
                .getResultList();
        List<CtAccountingProvisionDetailDto> details = resultList.parallelStream()
                .map(this::toReportDetailDto)
                .filter(Objects::nonNull)
                .sorted(sortedDetailledReport())
                .collect(Collectors.toList());
        if (!details.isEmpty()) {
            // Grouping uses the end-date year only, with no check that the start date lies in the
            // same year.
            Map<Integer, List<CtAccountingProvisionDetailDto>> listByYears =
                    details.parallelStream().collect(Collectors.groupingBy(ct -> DateUtils.getYearFromDate(ct.getEndReportDate())));
            for (Map.Entry<Integer, List<CtAccountingProvisionDetailDto>> entry : listByYears.entrySet()) {
                Integer year = entry.getKey();
                String name = fileName.replace("XX", year.toString().substring(2));
                File file = createNewFileIfNotExist(name);
                List<CtAccountingProvisionDetailDto> dto = entry.getValue();
                if (!dto.isEmpty()) {
                    generateDetailedReportLinesPerYear(date, name, file, dto);
                }
            }
            List<Long> ids = details.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList());
            updateLinesAsExported(ids);
        }
        // Zero when the report date has no usable rows; no file is created then.
        return details.size();
    }

    /**
     * Subscription is the first key, so generateDetailedReportLinesPerYear finds each
     * subscription's lines adjacent. Keys are non-null here because the select and the mapper
     * exclude nulls.
     */
    private Comparator<CtAccountingProvisionDetailDto> sortedDetailledReport() {
        return Comparator.comparing(CtAccountingProvisionDetailDto::getSubscriptionCode)
                .thenComparing(CtAccountingProvisionDetailDto::getPosteComptCode)
                .thenComparing(CtAccountingProvisionDetailDto::getTax)
                .thenComparing(CtAccountingProvisionDetailDto::getClientAccount);
    }
    /**
     * Ordering for the aggregated rows: code, tax, client account.
     */
    private Comparator<CtAccountingProvisionDetailDto> sortedAggregatedReport() {
        return Comparator
                .comparing(CtAccountingProvisionDetailDto::getPosteComptCode)
                .thenComparing(CtAccountingProvisionDetailDto::getTax)
                .thenComparing(CtAccountingProvisionDetailDto::getClientAccount);
    }

    /**
     * Empty lists are ignored; duplicate ids collapse in the set.
     */
    private void updateLinesAsExported(List<Long> ids) {
        if (!ids.isEmpty()) {
            exportedLines.addAll(ids);
        }
    }

    private void generateDetailedReportLinesPerYear(String date, String name, File file, List<CtAccountingProvisionDetailDto> detailDto) throws IOException {

        // The header carries today's date as well as the report date passed in.
        String current = DateUtils.formatDateWithPattern(new Date(), PATTERN_DATE);

        // Per-subscription totals for the subscription total lines, summed over all the year's
        // rows before grouping.
        Map<String, BigDecimal> sumSubscription = detailDto.parallelStream().collect(Collectors.groupingBy(CtAccountingProvisionDetailDto::getSubscriptionCode,
                Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount, BigDecimal::add)));

        int increment = 1;

        // Opened without append, so the file holds only this call's output.
        PrintWriter writer = new PrintWriter(new FileWriter(file, StandardCharsets.UTF_8));
        // File header; its text column after the file name is empty, unlike the aggregated
        // headers.
        writer.println(EMPTY_COLS
                .concat("SB;1;FB01;")
                .concat(date)
                .concat(";FR11;"
                        .concat(current)
                        .concat(";EUR;;")
                        .concat(name)
                        .concat(";")
                        .concat("")
                        .concat(";;;;;;;;;ZB00;"))
        );
        // Starts empty so the first subscription always gets its header pair.
        String oldSubCode = "";

        // Rows merge on the fields copied by createGroupForMultipleFields, so merging depends on
        // CtAccountingProvisionDetailDto's equals and hashCode; each key's amount is then replaced
        // by its group sum and the list is re-sorted, as the grouping map has no order.
        List<CtAccountingProvisionDetailDto> detailsGroupList = detailDto.parallelStream().collect(Collectors.groupingBy(this::createGroupForMultipleFields, Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount,
                        BigDecimal::add))).entrySet().parallelStream()
                .map((e) -> {
                    e.getKey().setAmount(e.getValue());
                    return e.getKey();
                }).sorted(sortedDetailledReport())
                .collect(Collectors.toList());

        for (CtAccountingProvisionDetailDto obj : detailsGroupList) {
            // A subscription change triggers its header pair; this relies on the list being sorted
            // by subscription first.
            if (!oldSubCode.equals(obj.getSubscriptionCode())) {
                writeHeaderForSubscription(increment++, writer, obj, sumSubscription
                        .getOrDefault(obj.getSubscriptionCode(), BigDecimal.ZERO));
            }
            oldSubCode = obj.getSubscriptionCode();
            // Each line is rounded on its own, so line amounts need not add up exactly to the
            // rounded subscription total.
            BigDecimal amount = obj.getAmount().setScale(SCALE, ROUNDING_MODE);
            writeOtherLines(increment++, writer, amount, obj.getPosteComptCode(), obj.getTax(), amount.signum() == -1);
        }
        writer.close();
    }

    /**
     * Builds a grouping key holding only the descriptive fields, leaving amount, id and dates
     * unset, so rows differing only in those fall into one group as far as the DTO's equality
     * allows.
     */
    private CtAccountingProvisionDetailDto createGroupForMultipleFields(CtAccountingProvisionDetailDto ct) {
        CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
        dto.setSubscriptionCode(ct.getSubscriptionCode());
        dto.setPosteComptCode(ct.getPosteComptCode());
        dto.setTax(ct.getTax());
        dto.setClientAccount(ct.getClientAccount());
        dto.setOfferVersion(ct.getOfferVersion());
        dto.setPriceLevel(ct.getPriceLevel());
        dto.setPs(ct.getPs());
        dto.setMonthly(ct.getMonthly());
        return dto;
    }

    /**
     * Writes one report's rows for a year, truncating or appending. Sums per QuadripleGroup, then
     * splits into two blocks by client account, each with a header and lines from
     * writeNegativesOrPositivesValues. For the current report the first block holds 259492 rows
     * headed AAE and the second 141412 rows headed FAE; for the earlier report the accounts swap
     * and headers read Reprise FAE then Reprise AAE, so each label stays with its account. Both
     * blocks number from increment, which is returned unchanged.
     */
    private Integer generateAggregatedReportLinesPerYear(Integer increment,
                                                         String date,
                                                         String name, File file,
                                                         List<CtAccountingProvisionDetailDto> details,
                                                         boolean append,
                                                         boolean reprise) throws IOException {
        String current = DateUtils.formatDateWithPattern(new Date(), PATTERN_DATE);
        // The key turns any label containing TVA into TVA, so TVA rows with the same code, tax and
        // account merge whatever their exact label.
        Map<QuadripleGroup, BigDecimal> summingGroup = details.parallelStream().collect(Collectors.groupingBy(
                o ->
                        new QuadripleGroup(o.getPosteComptLabel(), o.getPosteComptCode(), o.getTax(), o.getClientAccount()),
                Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount, BigDecimal::add)));

        PrintWriter writer = new PrintWriter(new FileWriter(file, StandardCharsets.UTF_8, append));

        Map<QuadripleGroup, BigDecimal> collectionNegatives = summingGroup.entrySet().parallelStream()
                .filter(ct -> Long.parseLong(reprise ? POSTIF_POST_COMPTE : NEGATIF_POST_COMPTE) == ct.getKey().getClientAccount())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (!collectionNegatives.isEmpty()) {
            String header = EMPTY_COLS
                    .concat("SB;1;FB01;")
                    .concat(date)
                    .concat(";FR11;"
                            .concat(current)
                            .concat(";EUR;;")
                            .concat(name)
                            .concat(";")
                            .concat("".concat(reprise ? "Reprise " : "")
                                    .concat(reprise ? "FAE " : "AAE ")
                                    .concat(current)
                            )
                            .concat(";;;;;;;;;ZB00;")
            );
            writer.println(header);

            // For the earlier report cleReprise fixes the total line's key; for the current report
            // the key follows the total's sign.
            writeNegativesOrPositivesValues(increment, reprise, writer, collectionNegatives, "50", NEGATIF_POST_COMPTE, true);
        }

        Map<QuadripleGroup, BigDecimal> collectionPositives = summingGroup.entrySet().parallelStream()
                .filter(ct -> Long.parseLong(reprise ? NEGATIF_POST_COMPTE : POSTIF_POST_COMPTE) == ct.getKey().getClientAccount())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (!collectionPositives.isEmpty()) {
            String header = EMPTY_COLS
                    .concat("SB;1;FB01;")
                    .concat(date)
                    .concat(";FR11;"
                            .concat(current)
                            .concat(";EUR;;")
                            .concat(name)
                            .concat(";")
                            .concat("".concat(reprise ? "Reprise " : "")
                                    .concat(reprise ? "AAE " : "FAE ")
                                    .concat(current)
                            )
                            .concat(";;;;;;;;;ZB00;")
            );
            writer.println(header);
            writeNegativesOrPositivesValues(increment, reprise, writer, collectionPositives, "40", POSTIF_POST_COMPTE, false);
        }

        writer.close();
        return increment;
    }

    /**
     * Writes a block's total line and then one line per group, returning the counter after the
     * last line. The total is summed unrounded and rounded once; its key is 50 when negative and
     * 40 otherwise unless reprise forces cleReprise, and its account is 259492 when negative and
     * 141412 otherwise, whatever account the block was selected on. Group lines follow the map's
     * iteration order, which is unsorted.
     */
    private Integer writeNegativesOrPositivesValues(Integer increment,
                                                    boolean reprise,
                                                    PrintWriter writer,
                                                    Map<QuadripleGroup, BigDecimal> values,
                                                    String cleReprise,
                                                    String postCompteCode,
                                                    boolean isNegative) {
        BigDecimal total = values.entrySet()
                .parallelStream()
                .map(Map.Entry::getValue)
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .setScale(SCALE, ROUNDING_MODE);

        String cle = total.signum() == -1 ? "50" : "40";
        cle = reprise ? cleReprise : cle;
        String clientAccount = total.signum() == -1 ? NEGATIF_POST_COMPTE : POSTIF_POST_COMPTE;
        // A current-report total of -3.50 at counter 1 gives
        // ;;;;;1;2;50;;;;;3,50;3,50;259492;;;;;;;;;;.
        writer.println(EMPTY_COLS
                .concat(increment++ + ";2;" + cle + ";;;;;")
                .concat(stringify(total))
                .concat(";")
                .concat(stringify(total))
                .concat(";")
                .concat(clientAccount)
                .concat(";;;;;;;;;;"));

        for (Map.Entry<QuadripleGroup, BigDecimal> obj : values.entrySet()) {
            // For the earlier report the sign flag is inverted, swapping the 40/50 key in
            // writeOtherLines and the DED/COL choice for TVA codes; the tax letters there still
            // follow the amount's real sign. A reprise group of -10.005 is written as 10,01 with
            // key 50.
            boolean negative = obj.getValue().signum() == -1;
            String tax = obj.getKey().getTax();
            if (reprise) {
                negative = !negative;
            }
            // TVA groups take their code from tax and flag; other groups keep their grouped code.
            writeOtherLines(increment++, writer, obj.getValue().setScale(SCALE, ROUNDING_MODE),
                    obj.getKey().getPosteComptLabel().contains("TVA") ? getPostCompteByTax(obj.getKey().getTax(), negative) : obj.getKey().getPosteComptCode(),
                    tax, negative);
        }

        return increment;
    }

    /**
     * Writes one amount line: the counter, key 40 when negative and 50 otherwise, the absolute
     * amount twice, the code, the mapped tax, and fixed order and article values only for codes
     * 311411 and 313111.
     */
    private void writeOtherLines(int increment,
                                 PrintWriter writer,
                                 BigDecimal amount,
                                 Long posteComptCode,
                                 String tax,
                                 boolean negative) {
        String order = Arrays.asList(311411L, 313111L).contains(posteComptCode) ? "FR1190000001" : "";
        String article = Arrays.asList(311411L, 313111L).contains(posteComptCode) ? "E3-50" : "";
        // Tax letters follow the amount's sign, reversed for code 313511: elsewhere a negative
        // amount maps AA to AW and AD to AZ, a zero or positive one AA to AV and AD to AY; for
        // 313511 the pairs swap. Other tax values are written unchanged.
        if (posteComptCode.equals(313511L) ? amount.signum() != -1 : amount.signum() == -1) {
            if (TaxTypeEnum.AA.name().equals(tax)) {
                tax = "AW";
            } else if (TaxTypeEnum.AD.name().equals(tax)) {
                tax = "AZ";
            }
        } else {
            if (TaxTypeEnum.AA.name().equals(tax)) {
                tax = "AV";
            } else if (TaxTypeEnum.AD.name().equals(tax)) {
                tax = "AY";
            }
        }

        // Amount 12.30 on code 311411, tax AD, not negative, gives
        // ...;2;50;;;;;12,30;12,30;311411;AY;;FR1190000001;;;E3-50;;;;.
        writer.println(EMPTY_COLS
                .concat(increment + ";2;" + (negative ? "40" : "50") + ";;;;;")
                .concat(stringify(amount))
                .concat(";")
                .concat(stringify(amount))
                .concat(";")
                .concat(posteComptCode + "")
                .concat(";" + tax + ";;" + order + ";;;" + article + ";;;;")
        );
    }

    /**
     * Rewrites client_account, positive and poste_compt_code for the current report's rows, plus
     * the previous month's or year's report when those flags are set, each added as an OR on a
     * literal ddMMyyyy value. Rows are split by end-date year, then by subscription;
     * updateAccountingProvisionBySelection records a pending change per id, written afterwards as
     * grouped native updates in three passes. An empty selection records ERR_EEC_001 in the job
     * report and throws.
     */
    private void updateAccountingProvision(Date endDateReport, JobExecutionResultImpl result, boolean monthlyReport, boolean annualReport) {
        String date = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE);

        String query = SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID;

        // Uses the same earlier-report dates as generateAggregatedMeteredElectricityReport, so the
        // rows rewritten here are the rows that report reads back.
        if (monthlyReport) {
            //previous monthly report
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault())
                    .minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            Date dateReportMensual = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            String date1 = DateUtils.formatDateWithPattern(dateReportMensual, PATTERN_DATE);
            query = query.concat(" or report_id = ")
                    .concat(StringUtils.wrap(date1, SINGLE_QUOTE));
        }


        if (annualReport) {
            //previous annual report
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault())
                    .minusYears(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            Date dateReportAnnual = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            String date1 = DateUtils.formatDateWithPattern(dateReportAnnual, PATTERN_DATE);
            query = query.concat(" or report_id = ")
                    .concat(StringUtils.wrap(date1, SINGLE_QUOTE));
        }

        List<Object[]> accProvList = customTableService.getEntityManager()
                .createNativeQuery(query)
                .setParameter("date", date)
                .getResultList();
        if (accProvList.isEmpty()) {
            String error = String.format("ERR_EEC_001 : Aucune donnée à la date de fin du Rapport %s", date);
            result.addReport(error);
            throw new BusinessException(error);
        }

        // buildDto returns null for rows it cannot map; later streams filter those out.
        List<CtAccountingProvisionDetailDto> dtos = accProvList.parallelStream().map(this::buildDto)
                .collect(Collectors.toList());
        List<Integer> years = dtos.parallelStream()
                .filter(Objects::nonNull)
                .map(o -> DateUtils.getYearFromDate(o.getEndReportDate()))
                .distinct()
                .sorted()
                .collect(Collectors.toList());


        // filled from parallel streams
        Map<Long, AccProvDetailDto> linesToUpdate = new ConcurrentHashMap<>();

        for (Integer year : years) {
            Date startDate = DateUtils.parseDate(year + "-01-01");
            Date endDate = DateUtils.parseDate(year + "-12-31");
            // Same inclusive calendar-year window as the aggregated report; both dates are read
            // without a null check, so every mapped row must carry them. Rows spanning two years
            // match no year and stay unchanged.
            Predicate<CtAccountingProvisionDetailDto> predicateTrue = o -> !o.getStartReportDate().before(startDate) && !o.getEndReportDate().after(endDate);
            // groupingBy throws on a null key, so every row in the window needs a subscription
            // code.
            Map<String, List<CtAccountingProvisionDetailDto>> resultMap = dtos.parallelStream()
                    .filter(Objects::nonNull)
                    .filter(predicateTrue)
                    .collect(Collectors.groupingBy(CtAccountingProvisionDetailDto::getSubscriptionCode));
            // Subscriptions run in parallel; each id belongs to one subscription's rows, so they
            // write disjoint keys into the concurrent map.
            resultMap.entrySet().parallelStream().forEach(entry -> updateAccountingProvisionBySelection(entry.getKey(), entry.getValue(), linesToUpdate));
        }

        //updateAll
        Collection<AccProvDetailDto> values = linesToUpdate.values();
        // Each pending entry lands in exactly one pass: account, sign and code here; only account
        // and sign in the second; only a code in the third.
        List<AccProvDetailDto> updateAllFields = values.stream().filter(ct -> updateAll(ct)).collect(Collectors.toList());
        // One update per distinct account, sign and code: ids 5 and 7 with 259492, false and 123
        // give set poste_compt_code=123, positive=false, client_account=259492 where id in (5,7).
        Map<Long, List<AccProvDetailDto>> groupByClientAccount = updateAllFields.stream().collect(Collectors.groupingBy(ct -> ct.getClientAccount()));
        groupByClientAccount.forEach((clientAccount, ctsClientAccount) -> {
            Map<Boolean, List<AccProvDetailDto>> groupByIsPositive = ctsClientAccount.stream().collect(Collectors.groupingBy(apd -> apd.getIsPositive()));
            groupByIsPositive.forEach((positive, ctsPositive) -> {
                Map<Long, List<AccProvDetailDto>> groupByPpc = ctsPositive.stream().collect(Collectors.groupingBy(apd -> apd.getPostComptCode()));
                groupByPpc.forEach((ppc, ctsPpc) -> {
                    String idsString = ctsPpc.stream().map(ct -> ct.getId() + "").collect(Collectors.joining(","));
                    String lquery = "update ct_accounting_provision_detail set poste_compt_code=" + ppc + ", positive=" + positive + ", client_account=" + clientAccount + " where id in (ids)";
                    lquery = lquery.replace("ids", idsString);
                    log.debug(lquery);
                    customTableService.getEntityManager().createNativeQuery(lquery).executeUpdate();
                });
            });
        });
        //update can
        List<AccProvDetailDto> notUpdateAllFields = values.stream().filter(ct -> !updateAll(ct)).collect(Collectors.toList());
        List<AccProvDetailDto> canUpdate = notUpdateAllFields.stream().filter(ct -> updateCan(ct)).collect(Collectors.toList());
        Map<Long, List<AccProvDetailDto>> groupByClientAccount2 = canUpdate.stream().collect(Collectors.groupingBy(ct -> ct.getClientAccount()));
        groupByClientAccount2.forEach((clientAccount, ctsClientAccount) -> {
            Map<Boolean, List<AccProvDetailDto>> groupByIsPositive = ctsClientAccount.stream().collect(Collectors.groupingBy(apd -> apd.getIsPositive()));
            groupByIsPositive.forEach((positive, ctsPositive) -> {
                String idsString = ctsPositive.stream().map(ct -> ct.getId() + "").collect(Collectors.joining(","));
                String lquery = "update ct_accounting_provision_detail set positive=" + positive + ", client_account=" + clientAccount + " where id in (ids)";
                lquery = lquery.replace("ids", idsString);
                log.debug(lquery);
                customTableService.getEntityManager().createNativeQuery(lquery).executeUpdate();
            });
        });
        //update pcc
        List<AccProvDetailDto> ppcUpdate = notUpdateAllFields.stream().filter(ct -> updatepcc(ct)).collect(Collectors.toList());
        Map<Long, List<AccProvDetailDto>> groupByPpc = ppcUpdate.stream().collect(Collectors.groupingBy(apd -> apd.getPostComptCode()));
        groupByPpc.forEach((ppc, ctsPpc) -> {
            String idsString = ctsPpc.stream().map(ct -> ct.getId() + "").collect(Collectors.joining(","));
            String lquery = "update ct_accounting_provision_detail set poste_compt_code=" + ppc + " where id in (ids)";
            lquery = lquery.replace("ids", idsString);
            log.debug(lquery);
            customTableService.getEntityManager().createNativeQuery(lquery).executeUpdate();
        });

        log.debug("linesToUpdate : " + linesToUpdate.size());
    }

    /**
     * Writes the two lines that open a subscription: a descriptive line with offer version, price
     * level, ps and a category (Au réel when monthly is REEL in any case, else Mensualisé), then a
     * numbered total line. A negative total gets key 50 and account 141412, a zero or positive one
     * key 40 and 259492; -12.345 is written as 12,35 with 50 and 141412.
     */
    private void writeHeaderForSubscription(int increment, PrintWriter writer, CtAccountingProvisionDetailDto obj, BigDecimal subscriptionTotal) {
        String category = "REEL".equalsIgnoreCase(obj.getMonthly()) ? "Au réel" : "Mensualisé";
        writer.println(EMPTY_COLS
                .concat(obj.getSubscriptionCode() + ";" + obj.getOfferVersion() + ";" + obj.getPriceLevel() + ";" + obj.getPs() + ";" + category + ";;;;;;;;;;;;;;;")
        );
        BigDecimal total = subscriptionTotal.setScale(SCALE, ROUNDING_MODE);
        boolean negative = total.signum() == -1;

        int client = !negative ? Integer.parseInt(NEGATIF_POST_COMPTE) : Integer.parseInt(POSTIF_POST_COMPTE);

        writer.println(EMPTY_COLS
                .concat(increment + ";2;" + (negative ? "50" : "40") + ";;;;;" + stringify(total) + ";" + stringify(total) + ";" + client + ";;;;;;;;;;")
        );
    }

    /**
     * Resolves name.csv under rootDir, deleting any existing file first so each run starts from an
     * empty one; the File is returned whether or not createNewFile succeeded.
     */
    private File createNewFileIfNotExist(String name) throws IOException {
        File file = new File(rootDir, name.concat(".csv"));
        if (file.exists()) {
            file.delete();
        }
        if (file.createNewFile()) {
            log.debug("created file {} in {}", name, rootDir.getPath());

        }
        return file;
    }

    /**
     * Absolute value with a decimal comma, null as 0: -1234.50 gives 1234,50. The sign is carried
     * by the 40/50 key.
     */
    private String stringify(BigDecimal amount) {
        return Optional.ofNullable(amount)
                .orElse(BigDecimal.ZERO)
                .abs()
                .toString()
                .replace(".", ",");

    }


    /**
     * Maps a row of SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID by column position. A null id or any
     * failed cast is caught, logged and turned into null; null subscription, dates, amount and
     * code pass through as null.
     */
    private CtAccountingProvisionDetailDto buildDto(Object[] res) {
        try {
            CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
            dto.setSubscriptionCode((String) res[0]);
            dto.setStartReportDate((Date) res[1]);
            dto.setEndReportDate((Date) res[2]);
            dto.setAmount((BigDecimal) res[3]);
            dto.setId(((BigInteger) res[4]).longValue());
            //maybe null
            if (res[5] != null)
                dto.setPosteComptCode(((BigInteger) res[5]).longValue());
            dto.setPosteComptLabel((String) res[6]);
            dto.setTax((String) res[7]);
            dto.setReportId((String) res[8]);
            return dto;
        } catch (Exception e) {
            log.error("resultSet {} is null ", Arrays.deepToString(res));
        }
        return null;
    }

    /**
     * Decides the pending change for one subscription's rows, per report id so current and earlier
     * reports are signed independently. A negative sum gives every row account 259492 and
     * positive=false; a zero or positive sum gives 141412 and true. TVA-labelled rows also get a
     * code from getPostCompteByTax for that sign. Amounts 10.00 and -25.00 sum to -15.00, so both
     * rows become 259492, false. Returns the row count, which the caller ignores.
     */
    private int updateAccountingProvisionBySelection(String subscriptionCode, List<CtAccountingProvisionDetailDto> list,
                                                     Map<Long, AccProvDetailDto> linesToUpdate) {

        Map<String, List<CtAccountingProvisionDetailDto>> groupedList = list.stream().collect(Collectors.groupingBy(ct -> ct.getReportId()));

        for (Map.Entry<String, List<CtAccountingProvisionDetailDto>> entry : groupedList.entrySet()) {
            BigDecimal sum = entry.getValue().parallelStream()
                    .map(CtAccountingProvisionDetailDto::getAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);


           List<Long>  ids = entry.getValue().parallelStream()
                   .map(CtAccountingProvisionDetailDto::getId)
                   .collect(Collectors.toList());

            boolean negative = sum.signum() == -1;

            long clientAccount = !negative ? Long.parseLong(POSTIF_POST_COMPTE) : Long.parseLong(NEGATIF_POST_COMPTE);

            if (CollectionUtils.isNotEmpty(ids)) {
               //update: isPositive and clientAccount
                ids.parallelStream().forEach(id -> linesToUpdate.put(id, new AccProvDetailDto(id, clientAccount, !negative)));
            }

            //update ppc tax
            List<CtAccountingProvisionDetailDto> idsTva = entry.getValue().parallelStream()
                    .filter(o -> o.getPosteComptLabel().contains("TVA"))
                    .collect(Collectors.toList());


            if (CollectionUtils.isNotEmpty(idsTva)) {
                idsTva.parallelStream().forEach(o -> {
                    if (o != null && o.getId() != null) {
                        long postComptCode = getPostCompteByTax(o.getTax(), negative);
                        // Every id was put just above, so this normally adds the code to the
                        // existing entry, making it an all-fields entry; the else branch covers an
                        // absent id.
                        if (linesToUpdate.containsKey(o.getId()) && linesToUpdate.get(o.getId()) != null) {
                            //update: only PPC
                            linesToUpdate.get(o.getId()).setPostComptCode(postComptCode);
                        } else {
                            //update: only ppc
                            linesToUpdate.put(o.getId(), new AccProvDetailDto(o.getId(), postComptCode));
                        }
                    }
                });
            }
        }

        log.debug("update fields for subscription {}", subscriptionCode);

        return list.size();
    }

    /**
     * Account and sign both present; reads the fields directly.
     */
    private boolean updateCan(AccProvDetailDto dto) {
        return dto.id != null && dto.clientAccount != null && dto.positive != null;
    }

    /**
     * Code present.
     */
    private boolean updatepcc(AccProvDetailDto dto) {
        return dto.id != null && dto.postComptCode != null;
    }

    /**
     * Entries passing both tests go to the combined update.
     */
    private boolean updateAll(AccProvDetailDto dto) {
        return updateCan(dto) && updatepcc(dto);
    }


    /**
     * A pending update for one line: either a code only, or an account with a sign.
     */
    class AccProvDetailDto {
        /**
         * Each field stays null until a constructor or setter fills it; the update passes choose
         * an entry's statement by which are null.
         */
        Long id;
        Long clientAccount;
        Boolean positive;
        Long postComptCode;

        /**
         * Code-only entry; account and sign stay null, so unless setters fill them it goes to the
         * code-only pass.
         */
        public AccProvDetailDto(Long id, Long postComptCode) {
            this.id = id;
            this.postComptCode = postComptCode;
        }

        /**
         * Account-and-sign entry; setPostComptCode can later make it an all-fields entry.
         */
        public AccProvDetailDto(Long id, Long clientAccount, Boolean positive) {
            this.id = id;
            this.clientAccount = clientAccount;
            this.positive = positive;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getClientAccount() {
            return clientAccount;
        }

        public void setClientAccount(Long clientAccount) {
            this.clientAccount = clientAccount;
        }

        public Boolean getIsPositive() {
            return positive;
        }

        public void setIsPositive(Boolean positive) {
            this.positive = positive;
        }

        public Long getPostComptCode() {
            return postComptCode;
        }

        public void setPostComptCode(Long postComptCode) {
            this.postComptCode = postComptCode;
        }
    }

    /**
     * Posting code for a TVA line: a negative sign looks up TAX_05_PROV_DED or TAX_20_PROV_DED for
     * AA or AD, a zero or positive sign the _COL counterparts, and the accounting code is parsed
     * as a long, throwing if non-numeric. Any other tax gives 0. Results are cached per hash of
     * tax and sign on the bean instance, so they outlive one run; parallel callers may both miss
     * and look up the same key.
     */
    private long getPostCompteByTax(String tax, boolean negative) {
        String code = "0";
        String key = String.valueOf(Objects.hash(tax, negative));
        if (!postsComptesCache.containsKey(key)) {
            if (negative) {
                if (TaxTypeEnum.AA.name().equals(tax)) {
                    code = taxService.findByCode("TAX_05_PROV_DED").getAccountingCode().getCode();
                } else if (TaxTypeEnum.AD.name().equals(tax)) {
                    code = taxService.findByCode("TAX_20_PROV_DED").getAccountingCode().getCode();
                }
            } else {
                if (TaxTypeEnum.AA.name().equals(tax)) {
                    code = taxService.findByCode("TAX_05_PROV_COL").getAccountingCode().getCode();
                } else if (TaxTypeEnum.AD.name().equals(tax)) {
                    code = taxService.findByCode("TAX_20_PROV_COL").getAccountingCode().getCode();
                }
            }
            this.postsComptesCache.put(key, Long.parseLong(code));
        }
        return this.postsComptesCache.getOrDefault(key, 0L);
    }


    /**
     * Maps a row of the aggregated select by position; a null code, client account or id, or a
     * failed cast, is logged and returns null so the caller drops the row.
     */
    private CtAccountingProvisionDetailDto toAggregatedReportDto(Object[] object) {
        CtAccountingProvisionDetailDto dto = null;
        try {
            dto = new CtAccountingProvisionDetailDto();
            dto.setPosteComptCode(((BigInteger) object[0]).longValue());
            dto.setTax((String) object[1]);
            dto.setClientAccount(((BigInteger) object[2]).longValue());
            dto.setStartReportDate((Date) object[3]);
            dto.setEndReportDate((Date) object[4]);
            dto.setAmount((BigDecimal) object[5]);
            dto.setId(((BigInteger) object[6]).longValue());
            dto.setPosteComptLabel((String) object[7]);
            return dto;
        } catch (Exception e) {
            log.error("object {} is null ", Arrays.deepToString(object));
        }
        return null;
    }

    /**
     * Maps a row of the detailed select by position, following its twelve-column order; any null
     * numeric column or failed cast gives null.
     */
    private CtAccountingProvisionDetailDto toReportDetailDto(Object[] object) {
        try {
            CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
            dto.setSubscriptionCode((String) object[0]);
            dto.setPosteComptCode(((BigInteger) object[1]).longValue());
            dto.setTax((String) object[2]);
            dto.setClientAccount(((BigInteger) object[3]).longValue());
            dto.setOfferVersion((String) object[4]);
            dto.setPriceLevel((String) object[5]);
            dto.setPs(((BigInteger) object[6]).longValue());
            dto.setMonthly((String) object[7]);
            dto.setAmount((BigDecimal) object[8]);
            dto.setStartReportDate((Date) object[9]);
            dto.setEndReportDate((Date) object[10]);
            dto.setId(((BigInteger) object[11]).longValue());
            return dto;
        } catch (Exception e) {
            log.error("object {} is null ", Arrays.deepToString(object));
        }
        return null;
    }


    /**
     * Grouping key for aggregated lines with value equality over its four fields. The constructor
     * needs a non-null label and stores TVA for any label containing it, so grouped TVA lines keep
     * no other label text.
     */
    private class QuadripleGroup {
        private final String posteComptLabel;
        private final Long posteComptCode;
        private final String tax;
        private final Long clientAccount;

        public QuadripleGroup(String posteComptLabel, Long posteComptCode, String tax, Long clientAccount) {
            this.posteComptLabel = posteComptLabel.contains("TVA") ? "TVA" : posteComptLabel;
            this.posteComptCode = posteComptCode;
            this.tax = tax;
            this.clientAccount = clientAccount;
        }

        public String getPosteComptLabel() {
            return posteComptLabel;
        }

        public Long getPosteComptCode() {
            return posteComptCode;
        }

        public String getTax() {
            return tax;
        }

        public Long getClientAccount() {
            return clientAccount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof QuadripleGroup)) return false;
            QuadripleGroup that = (QuadripleGroup) o;
            return Objects.equals(getPosteComptLabel(), that.getPosteComptLabel()) &&
                    Objects.equals(getPosteComptCode(), that.getPosteComptCode()) &&
                    Objects.equals(getTax(), that.getTax()) &&
                    Objects.equals(getClientAccount(), that.getClientAccount());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getPosteComptLabel(), getPosteComptCode(), getTax(), getClientAccount());
        }
    }

    /**
     * Tax strings are matched against these names; other values get code 0 in getPostCompteByTax
     * and keep their letters in writeOtherLines.
     */
    private enum TaxTypeEnum {
        AA,
        AD
    }

}
