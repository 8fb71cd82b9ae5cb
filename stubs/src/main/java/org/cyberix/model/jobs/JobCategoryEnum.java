// Stand-in for the billing platform: a category under which a job is listed.
package org.cyberix.model.jobs;

public interface JobCategoryEnum {
}
