// Stand-in for the billing platform: the counters, report and errors of one job run, read by the host.
package org.cyberix.model.jobs;

import java.util.ArrayList;
import java.util.List;

public class JobExecutionResultImpl {

    private long nbItemsToProcess;
    private long nbItemsCorrectlyProcessed;
    private long nbItemsProcessedWithWarning;
    private long nbItemsProcessedWithError;
    private final List<String> reports = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public long getNbItemsToProcess() {
        return nbItemsToProcess;
    }

    public void setNbItemsToProcess(long nbItemsToProcess) {
        this.nbItemsToProcess = nbItemsToProcess;
    }

    public void addNbItemsToProcess(long nbItems) {
        nbItemsToProcess += nbItems;
    }

    public long getNbItemsCorrectlyProcessed() {
        return nbItemsCorrectlyProcessed;
    }

    public void setNbItemsCorrectlyProcessed(long nbItemsCorrectlyProcessed) {
        this.nbItemsCorrectlyProcessed = nbItemsCorrectlyProcessed;
    }

    public void addNbItemsCorrectlyProcessed(long nbItems) {
        nbItemsCorrectlyProcessed += nbItems;
    }

    public long getNbItemsProcessedWithWarning() {
        return nbItemsProcessedWithWarning;
    }

    public void addNbItemsProcessedWithWarning(long nbItems) {
        nbItemsProcessedWithWarning += nbItems;
    }

    public long getNbItemsProcessedWithError() {
        return nbItemsProcessedWithError;
    }

    public void setNbItemsProcessedWithError(long nbItemsProcessedWithError) {
        this.nbItemsProcessedWithError = nbItemsProcessedWithError;
    }

    public void addNbItemsProcessedWithError(long nbItems) {
        nbItemsProcessedWithError += nbItems;
    }

    public List<String> getReports() {
        return reports;
    }

    public void addReport(String report) {
        reports.add(report);
    }

    public List<String> getErrors() {
        return errors;
    }

    public void registerError(String error) {
        errors.add(error);
    }
}
