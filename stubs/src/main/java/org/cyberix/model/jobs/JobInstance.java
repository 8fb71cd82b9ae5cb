// Stand-in for the billing platform: a configured run of a job, its parameters held as custom field values.
package org.cyberix.model.jobs;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "job_instance")
public class JobInstance extends BusinessEntity {
}
