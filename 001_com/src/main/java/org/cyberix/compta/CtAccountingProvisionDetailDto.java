/*
 * Holds one row's values as a mutable bean with plain getters and setters. Equality and hash code
 * are computed by reflection over the instance fields, so each field declared here takes part, id
 * included. A field added later joins the comparison on its own unless it is static or transient.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One line of ct_accounting_provision_detail. Two DTOs with the same values are equal, so DTOs can be grouping keys.
 */
public class CtAccountingProvisionDetailDto {

    /**
     * id takes part in equals, so two rows with identical business values but different ids are
     * not equal and fall into different groups.
     */
    private Long id;
    private String subscriptionCode;
    private Date startReportDate;
    private Date endReportDate;
    /**
     * BigDecimal's own equals is used, which counts scale, so 30.0 and 30.00 make different keys.
     */
    private BigDecimal amount;
    private Long posteComptCode;
    private String posteComptLabel;
    private String tax;
    private String reportId;
    private Long clientAccount;
    private String offerVersion;
    private String priceLevel;
    private Long ps;
    private String monthly;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public Date getStartReportDate() {
        return startReportDate;
    }

    public void setStartReportDate(Date startReportDate) {
        this.startReportDate = startReportDate;
    }

    public Date getEndReportDate() {
        return endReportDate;
    }

    public void setEndReportDate(Date endReportDate) {
        this.endReportDate = endReportDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Long getPosteComptCode() {
        return posteComptCode;
    }

    public void setPosteComptCode(Long posteComptCode) {
        this.posteComptCode = posteComptCode;
    }

    public String getPosteComptLabel() {
        return posteComptLabel;
    }

    public void setPosteComptLabel(String posteComptLabel) {
        this.posteComptLabel = posteComptLabel;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Long getClientAccount() {
        return clientAccount;
    }

    public void setClientAccount(Long clientAccount) {
        this.clientAccount = clientAccount;
    }

    public String getOfferVersion() {
        return offerVersion;
    }

    public void setOfferVersion(String offerVersion) {
        this.offerVersion = offerVersion;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public Long getPs() {
        return ps;
    }

    public void setPs(Long ps) {
        this.ps = ps;
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    @Override
    public boolean equals(Object other) {
        // reflectionEquals gives false for null and for an object of an unrelated class; fields
        // are compared with their own equals, so the Date fields must match to the millisecond.
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        // The hash follows the current field values, so a DTO changed after it was put into a
        // hash-based map or set can no longer be found there under its new values.
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
