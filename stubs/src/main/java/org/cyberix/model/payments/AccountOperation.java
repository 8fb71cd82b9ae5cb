// Stand-in for the billing platform: an operation booked on a customer account.
package org.cyberix.model.payments;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;

@Entity
@Table(name = "ar_account_operation")
public class AccountOperation extends BusinessEntity {

    @ManyToOne
    private CustomerAccount customerAccount;

    @Enumerated(EnumType.STRING)
    private OperationCategoryEnum transactionCategory;

    @Enumerated(EnumType.STRING)
    private MatchingStatusEnum matchingStatus;

    private BigDecimal amount;

    private BigDecimal matchingAmount;

    private BigDecimal unMatchingAmount;

    private Date dueDate;

    private Date transactionDate;

    private String accountCodeClientSide;

    @ManyToOne
    private AccountingCode accountingCode;

    @ManyToOne
    private Subscription subscription;

    @ManyToMany
    private List<Invoice> invoices = new ArrayList<>();

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public void setTransactionCategory(OperationCategoryEnum transactionCategory) {
        this.transactionCategory = transactionCategory;
    }

    public void setMatchingStatus(MatchingStatusEnum matchingStatus) {
        this.matchingStatus = matchingStatus;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setMatchingAmount(BigDecimal matchingAmount) {
        this.matchingAmount = matchingAmount;
    }

    public BigDecimal getUnMatchingAmount() {
        return unMatchingAmount;
    }

    public void setUnMatchingAmount(BigDecimal unMatchingAmount) {
        this.unMatchingAmount = unMatchingAmount;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setAccountCodeClientSide(String accountCodeClientSide) {
        this.accountCodeClientSide = accountCodeClientSide;
    }

    public void setAccountingCode(AccountingCode accountingCode) {
        this.accountingCode = accountingCode;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public List<Invoice> getInvoices() {
        return invoices;
    }
}
