/*
 * Checks, against a stored job instance, that ScriptUtils.resetCfValues blanks the entries of the
 * ScriptingJob_variables map whose keys start with the prefix, keeps the others and saves the
 * result. It also checks that an instance without variables passes through without an exception
 * and stays without them.
 */
package com.obroto.maco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobInstanceService;
import org.cyberix.test.PlatformTestSupport;
import org.junit.jupiter.api.Test;

class ScriptUtilsTest extends PlatformTestSupport {

    /**
     * Taken from the container that PlatformTestSupport prepares, when the test instance is
     * created.
     */
    private final JobInstanceService jobInstanceService = container.select(JobInstanceService.class).get();

    @Test
    void resetCfValuesEmptiesThePrefixedVariablesOfTheStoredInstance() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("relance_niveau", "2");
        variables.put("relance_date", "01/12/2026");
        variables.put("contrat_code", "CTR-1");
        JobInstance instance = store("ScriptUtilsTest_reset", variables);

        ScriptUtils.resetCfValues(instance, "relance_");

        assertEquals(Map.of("relance_niveau", "", "relance_date", "", "contrat_code", "CTR-1"),
            jobInstanceService.findByCode("ScriptUtilsTest_reset").getCfValue("ScriptingJob_variables"));
    }

    @Test
    void aJobInstanceWithoutVariablesIsLoggedNotThrown() {
        ScriptUtils.resetCfValues(store("ScriptUtilsTest_none", null), "relance_");

        assertNull(jobInstanceService.findByCode("ScriptUtilsTest_none").getCfValue("ScriptingJob_variables"));
    }

    private JobInstance store(String code, Map<String, Object> variables) {
        // Reuses an instance with the same code, so repeated runs on one database add no
        // duplicates; update returns the stored instance.
        JobInstance instance = jobInstanceService.findByCode(code);
        if (instance == null) {
            instance = new JobInstance();
            instance.setCode(code);
        }
        instance.setCfValue("ScriptingJob_variables", variables);
        return jobInstanceService.update(instance);
    }
}
