/*
 * Reloads a job instance by its code, sets to an empty string each entry of its
 * ScriptingJob_variables map whose key starts with a prefix, and saves the instance.
 */
package com.obroto.maco;

import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptUtils {

    /**
     * The private constructor means the class is used only through its static method.
     */
    private ScriptUtils() {
    }

    private static final String SCRIPTING_JOB_VARIABLES_NAME = "ScriptingJob_variables";
    private static Logger log = LoggerFactory.getLogger(ScriptUtils.class.getSimpleName());

    @SuppressWarnings("unchecked")
    public static void resetCfValues(JobInstance instance, String prefix) {
        try {
            final JobInstanceService jobInstanceService = (JobInstanceService) EjbUtils.getServiceInterface(
                JobInstanceService.class.getSimpleName());
            // The instance is fetched again by code instead of editing the object passed in, and
            // it is that fetched copy that gets updated.
            final JobInstance jobInstance = jobInstanceService.findByCode(instance.getCode());

            final Map<String, Object> cfs = (Map<String, Object>) jobInstance.getCfValue(SCRIPTING_JOB_VARIABLES_NAME);

            // Matching keys stay in the map with "" as their value; replace never adds or removes
            // keys. A null prefix makes startsWith throw.
            cfs.keySet().stream().filter(k -> k.startsWith(prefix)).forEach(k -> cfs.replace(k, ""));

            jobInstance.removeCfValue(SCRIPTING_JOB_VARIABLES_NAME);
            jobInstance.setCfValue(SCRIPTING_JOB_VARIABLES_NAME, cfs);
            jobInstanceService.update(jobInstance);
        } catch (Exception e) {
            log.error("MACO ScriptUtils : Unable to reset CFs due to : {}", e.getMessage());
            log.debug(e.getMessage(), e);
        }
    }
}
