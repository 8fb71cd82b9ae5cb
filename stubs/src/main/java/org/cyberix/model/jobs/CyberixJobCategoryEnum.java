// Stand-in for the billing platform: the job categories that the jobs use.
package org.cyberix.model.jobs;

public enum CyberixJobCategoryEnum implements JobCategoryEnum {
    UTILS, MEDIATION
}
