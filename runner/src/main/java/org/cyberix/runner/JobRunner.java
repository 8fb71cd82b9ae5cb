/*
 * Fills in the platform's job host from the command line. A job is found by the simple name of its
 * class, and each later argument code=value is typed by the job's custom field of that code
 * through toValue. Each value is set on a fresh, unsaved job instance whose code is the job name.
 * A missing or unknown job name falls back to listJobs. Any unusable parameter stops the run
 * before execute is called.
 */
package org.cyberix.runner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.job.Job;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Does the host's part of the platform: starts the container, then runs the job named by the first argument with the
 * parameters code=value that follow, typed by the job's custom fields, and prints its result. With no argument, lists the jobs.
 */
public class JobRunner {

    public static void main(String[] args) {
        try (WeldContainer container = new Weld().initialize()) {
            // An unknown name gives null from the lookup, so a mistyped job name prints the job
            // list instead of failing.
            Job job = args.length == 0 ? null : (Job) EjbUtils.getServiceInterface(args[0]);
            if (job == null) {
                listJobs(container);
                return;
            }
            JobInstance jobInstance = new JobInstance();
            jobInstance.setCode(args[0]);
            Map<String, CustomFieldTemplate> fields = job.getCustomFields();
            for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
                // The limit of 2 splits only at the first '=', so "a=b=c" gives the code "a" and
                // the value "b=c". An argument without '=' gives one part and is rejected.
                String[] codeAndValue = arg.split("=", 2);
                CustomFieldTemplate field = fields.get(codeAndValue[0]);
                Object value = field == null || codeAndValue.length < 2 ? null : toValue(field.getFieldType(), codeAndValue[1]);
                // An unknown code, a missing '=' and an unreadable value all end here. A null from
                // DateUtils.parseDate counts as unreadable.
                if (value == null) {
                    throw new IllegalArgumentException("Not a parameter code=value of " + args[0] + ": " + arg);
                }
                jobInstance.setCfValue(field.getCode(), value);
            }
            JobExecutionResultImpl result = job.execute(jobInstance);
            System.out.println(args[0] + ": " + result.getNbItemsToProcess() + " to process, " + result.getNbItemsCorrectlyProcessed() + " correctly processed, "
                    + result.getNbItemsProcessedWithWarning() + " with warning, " + result.getNbItemsProcessedWithError() + " with error");
            result.getReports().forEach(report -> System.out.println("report: " + report));
            result.getErrors().forEach(error -> System.out.println("error: " + error));
        }
    }

    /**
     * The value typed as the field, or null when it can't be read as that type.
     */
    private static Object toValue(CustomFieldTypeEnum fieldType, String value) {
        switch (fieldType) {
        case LONG:
            // At most 18 digits keeps Long.valueOf from overflowing, since the largest long has
            // 19. A longer number is rejected as unreadable instead of throwing
            // NumberFormatException.
            return value.matches("-?\\d{1,18}") ? Long.valueOf(value) : null;
        case BOOLEAN:
            // Only lower-case true and false pass; "TRUE" is rejected.
            return value.matches("true|false") ? Boolean.valueOf(value) : null;
        case DATE:
            return DateUtils.parseDate(value);
        default:
            // Every other type becomes a mutable list of the comma-separated parts: "a,b" gives
            // [a, b], and an empty value gives one empty string, so this branch never returns
            // null.
            return new ArrayList<>(Arrays.asList(value.split(",")));
        }
    }

    private static void listJobs(WeldContainer container) {
        // The TreeMap prints the jobs sorted by simple class name. Two beans with the same simple
        // name would share one entry, and the lookup returns the first one found by that name.
        Map<String, Job> jobs = new TreeMap<>();
        for (Bean<?> bean : container.getBeanManager().getBeans(Job.class, Any.Literal.INSTANCE)) {
            jobs.put(bean.getBeanClass().getSimpleName(), (Job) EjbUtils.getServiceInterface(bean.getBeanClass().getSimpleName()));
        }
        jobs.forEach((name, job) -> {
            System.out.println(name + " (" + job.getJobCategory() + ")");
            job.getCustomFields().values().forEach(field -> System.out.println("    " + field.getCode() + " " + field.getFieldType() + ": " + field.getDescription()));
        });
    }
}
