// Stand-in for the billing platform: base of the job beans that read a job instance's parameters.
package org.cyberix.admin.job;

import org.cyberix.model.jobs.JobInstance;

public abstract class BaseJobBean {

    /**
     * The job instance's value for that custom field code.
     */
    protected Object getParamOrCFValue(JobInstance jobInstance, String code) {
        return jobInstance.getCfValue(code);
    }
}
