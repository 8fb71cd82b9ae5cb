// Stand-in for the billing platform: the job instances.
package org.cyberix.service.job;

import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.PersistenceService;

public class JobInstanceService extends PersistenceService<JobInstance> {
}
