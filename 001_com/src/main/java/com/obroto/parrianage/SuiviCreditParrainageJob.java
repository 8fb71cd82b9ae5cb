/*
 * Settles pending rows of the ct_suivi_credit_parrainage custom table, one job run at a time. Each
 * run reads up to 500 pending rows, joined to their order item, subscription and order. For each
 * row it checks the filleul first and then, only if the filleul is accepted, the parrain. It
 * writes the decisions and refusal reasons back to the same row. Each accepted side gets an open
 * credit account operation, whose id is stored on the row, and a message request is queued as a
 * custom entity instance. The checks query account operations, subscriptions, order items and the
 * tracking table itself. Every helper reports through the JobExecutionResultImpl kept in a field
 * for the run.
 */
package com.obroto.parrianage;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.OtherCreditAndCharge;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.service.billing.impl.AccountingCodeService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomEntityInstanceService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.cyberix.service.payments.impl.CustomerAccountService;

@Stateless
public class SuiviCreditParrainageJob extends Job {

    /**
     * Column names of ct_suivi_credit_parrainage. They are also the keys of the row maps read by
     * the native queries and written back through customTableService.update.
     */
    public static final String CF_SCP_ID_PARRAIN = "cf_scp_id_parrain";
    public static final String CF_SCP_ID_FILLEUL = "cf_scp_id_filleul";

    public static final String CF_SCP_CODE_CA_PARRAIN = "cf_scp_code_ca_parrain";
    public static final String CF_SCP_CODE_CA_FILLEUL = "cf_scp_code_ca_filleul";
    public static final String CF_SCP_MONTANT_PARRAIN = "cf_scp_montant_parrain";
    public static final String CF_SCP_MONTANT_FILLEUL = "cf_scp_montant_filleul";

    public static final String CF_SCP_VALIDATION_PARRAIN = "cf_scp_validation_parrain";
    public static final String CF_SCP_VALIDATION_FILLEUL = "cf_scp_validation_filleul";

    public static final String CF_SCP_MOTIF_REFUS_PARRAIN = "cf_scp_motif_refus_parrain";
    /**
     * Custom field set to false on every credit operation built by creationAccountOperation.
     */
    private static final String CF_AO_VENTILATION = "cf_ao_ventilation";

    public static final String CF_SCP_MOTIF_REFUS_FILLEUL = "cf_scp_motif_refus_filleul";
    public static final String CF_SCP_ID_ACCOUNT_OPERATION_PARRAIN = "cf_scp_id_account_operation_parrain";
    public static final String CF_SCP_ID_ACCOUNT_OPERATION_FILLEUL = "cf_scp_id_account_operation_filleul";

    /**
     * Provider custom field holding the yearly cap used by isMaxParainage, which falls back to 15
     * when it is unset.
     */
    private static final String CF_PRV_NBR_PARRAINAGE_MAXIMAL = "cf_prv_nbr_parrainage_maximal";

    public static final String TAB_SUIVI_CREDIT_PARRAINAGE = "ct_suivi_credit_parrainage";

    /**
     * Custom entity template code and field names of the queued message instance filled by
     * sendMail.
     */
    private static final String CE_MESS_SENDINB = "ce_mess_sendinb";
    private static final String CF_SENDIB_PARAMETRES_MESSAGE = "cf_sendib_parametres_message";
    private static final String CF_SENDIB_NOMBRE_ESSAI = "cf_sendib_number_of_trials";
    private static final String CF_SENDIB_DESTINATAIRE = "cf_sendib_receiver";
    private static final String CF_SENDIB_ID_TEMPLATE = "cf_sendib_id_template";

    /**
     * Services are looked up through EjbUtils when the bean instance is built, not injected. Some
     * are looked up by a literal name and some by the class's simple name.
     */
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");
    private SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface("SubscriptionService");
    private CustomerService customerService = (CustomerService) EjbUtils.getServiceInterface(CustomerService.class.getSimpleName());
    private CustomerAccountService customerAccountService = (CustomerAccountService) EjbUtils.getServiceInterface(CustomerAccountService.class.getSimpleName());
    private CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private CustomEntityInstanceService custEntService = (CustomEntityInstanceService) EjbUtils.getServiceInterface(CustomEntityInstanceService.class.getSimpleName());
    private AccountOperationService accountOperationService = (AccountOperationService) EjbUtils.getServiceInterface("AccountOperationService");
    private ProviderService providerService = (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
    private AccountingCodeService accountingCodeService = (AccountingCodeService) EjbUtils.getServiceInterface("AccountingCodeService");

    private static final String CF_CUS_CODE_REDUCTION = "cf_cus_code_reduction";

    /**
     * Set at the start of each execute call so that the private checks can add reports and error
     * counts without the result being passed to them.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @SuppressWarnings("unchecked")
    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        try {
            // Rows come straight from a native query, so numeric columns arrive as driver types
            // and go through getLong and getDouble below.
            List<Map<String, Object>> suiviCreditsParrainagesToProcess = getSuiviCreditParrainageToProcess();
            if (CollectionUtils.isNotEmpty(suiviCreditsParrainagesToProcess)) {
                // Counters are set only when there is work; an empty or null list leaves the
                // result untouched and ends the run quietly.
                jobExecutionResult.setNbItemsToProcess(suiviCreditsParrainagesToProcess.size());
                jobExecutionResult.setNbItemsCorrectlyProcessed(0L);
                jobExecutionResult.setNbItemsProcessedWithError(0L);

                for (Map<String, Object> suiviCreditParrainageToProcess : suiviCreditsParrainagesToProcess) {

                    boolean isEligibleFilleul = false;
                    boolean isEligibleParrain = false;
                    // Snapshot of the error count before this row's checks, compared after the
                    // update to tell a refusal from a check that threw.
                    long nbItemsProcessedWithError = jobExecutionResult.getNbItemsProcessedWithError();
                    // The five removed keys are the aliased join columns added by
                    // getSuiviCreditParrainageToProcess, not tracking table columns. They are
                    // stripped from a copy so that only the row's own columns are written back by
                    // update.
                    Map<String, Object> suiviCreditParrainage = new HashMap();
                    suiviCreditParrainage.putAll(suiviCreditParrainageToProcess);
                    suiviCreditParrainage.remove("order_item_code");
                    suiviCreditParrainage.remove("order_item_id");
                    suiviCreditParrainage.remove("subscription_id");
                    suiviCreditParrainage.remove("subscription_code");
                    suiviCreditParrainage.remove("order_date");
                    // Both accounts are found by the codes stored on the row, so either may be
                    // null when the code is unknown.
                    CustomerAccount caParrain = customerAccountService.findByCode((String) suiviCreditParrainageToProcess.get(CF_SCP_CODE_CA_PARRAIN));
                    CustomerAccount caFilleuil = customerAccountService.findByCode((String) suiviCreditParrainageToProcess.get(CF_SCP_CODE_CA_FILLEUL));
                    // The order item is loaded with its order, and the subscription by code; both
                    // feed only the message parameters built by getInfoMail.
                    OrderItem orderItem = orderItemService.findById(getLong(suiviCreditParrainageToProcess.get("order_item_id")), Arrays.asList("order"));
                    Subscription subscription = subscriptionService.findByCode((String) suiviCreditParrainageToProcess.get("subscription_code"));
                    Date dateOrder = (Date) suiviCreditParrainageToProcess.get("order_date");

                    // An unknown account code gives a null customer, which the filleul checks refuse.
                    Customer customerParain = caParrain != null ? customerService.findById(caParrain.getCustomer().getId(), Arrays.asList("customerAccounts", "name.title")) : null;
                    // Only the parrain is loaded with its customer accounts; the filleul needs
                    // just its name and title for the message.
                    Customer customerFilleul = caFilleuil != null ? customerService.findById(caFilleuil.getCustomer().getId(), Arrays.asList("name.title")) : null;

                    if (isEligibleFilleul(suiviCreditParrainage, customerParain, customerFilleul)) {
                        isEligibleFilleul = true;
                    } else {
                        suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "false");
                        suiviCreditParrainage.put(CF_SCP_VALIDATION_PARRAIN, "false");
                        suiviCreditParrainage.put(CF_SCP_MOTIF_REFUS_PARRAIN, "filleul invalide");

                    }

                    // The parrain checks run only for an accepted filleul, so a refused filleul
                    // never triggers the parrain queries.
                    if (isEligibleFilleul && isEligibleParrain(suiviCreditParrainage, customerParain, dateOrder)) {
                        isEligibleParrain = true;
                    }

                    // Setting the filleul validation, to true here or to false above, takes the
                    // row out of the pending query, which selects rows where it is null.
                    if (isEligibleFilleul) {
                        suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "true");
                        // The filleul's credit uses the filleul amount column. A null amount fails
                        // inside creationAccountOperation and ends the whole run.
                        Long idAoFilleuil = creationAccountOperation(caFilleuil, getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_FILLEUL)));
                        suiviCreditParrainage.put(CF_SCP_ID_ACCOUNT_OPERATION_FILLEUL, idAoFilleuil);

                        String des = "Envoi d'un email au client pour lui confirmer la souscription de son filleul";
                        // Template 15 with type "PARRAIN" makes getInfoMail put the parrain's code
                        // and name in NumClt and PREMON/NOM.
                        sendMail(15, "PARRAIN", getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_PARRAIN)), getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_FILLEUL)), des,
                            customerParain, customerFilleul, orderItem, subscription);
                    }
                    if (isEligibleParrain) {
                        suiviCreditParrainage.put(CF_SCP_VALIDATION_PARRAIN, "true");
                        // Reached only when both sides are accepted, so a parrain credit always
                        // follows a filleul credit on the same row.
                        Long idAoParrain = creationAccountOperation(caParrain, getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_PARRAIN)));
                        suiviCreditParrainage.put(CF_SCP_ID_ACCOUNT_OPERATION_PARRAIN, idAoParrain);

                        String des = "Envoi d'un email au client pour lui confirmer son parrainage";
                        // The type "FILLIEUL" differs from "PARRAIN", so getInfoMail takes its
                        // else branch and uses the filleul's code and name for NumClt.
                        sendMail(55, "FILLIEUL", getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_PARRAIN)), getDouble(suiviCreditParrainage.get(CF_SCP_MONTANT_FILLEUL)), des,
                            customerParain, customerFilleul, orderItem, subscription);
                    }

                    // One write per row, after both decisions, carrying the validations, the
                    // reasons and any account operation ids.
                    customTableService.update(TAB_SUIVI_CREDIT_PARRAINAGE, suiviCreditParrainage);

                    // A row counts as correctly processed only when both sides are accepted. Any
                    // other refusal counts as a warning, unless a check that threw already counted
                    // the row as an error.
                    if (!isEligibleParrain || !isEligibleFilleul) {
                        if (jobExecutionResult.getNbItemsProcessedWithError() == nbItemsProcessedWithError) {
                            jobExecutionResult.addNbItemsProcessedWithWarning(1L);
                        }
                    } else {
                        jobExecutionResult.addNbItemsCorrectlyProcessed(1);
                    }
                }
            }

        } catch (Exception e) {
            // An exception from any row ends the loop for the whole run and is thrown on, so the
            // run's transaction is rolled back: no credit or email is kept without its row being
            // written, and every row stays pending for the next run.
            log.error("Failed to run usage rating job", e);
            // The message is registered and reported before the exception is rethrown to the job
            // framework.
            jobExecutionResult.registerError(e.getMessage());
            jobExecutionResult.addReport(e.getMessage());
            throw e;
        }

    }

    /**
     * Builds the JSON parameters, then queues one message. The recipient passed on is
     * customerParain for both templates used in execute.
     */
    private void sendMail(int idTemplate, String typeMail, Double montantParain, Double montantFilleul, String objectMail, Customer customerParain, Customer customerFilleul,
            OrderItem orderItem, Subscription subscription) {

        String infosMail = getInfoMail(subscription, orderItem, customerFilleul, customerParain, typeMail, montantParain, montantFilleul);

        sendMail(infosMail, customerParain, idTemplate, objectMail);

    }

    /**
     * Creates a message request rather than sending anything. The message is stored as a custom
     * entity instance of the ce_mess_sendinb template.
     */
    private void sendMail(String infosMail, Customer customer, int idTemplate, String des) {
        CustomEntityInstance nev = new CustomEntityInstance();
        nev.setDescription(des);
        // The recipient is stored as the customer's id, so a null customer fails here with a
        // NullPointerException.
        nev.setCfValue(CF_SENDIB_DESTINATAIRE, customer.getId());
        nev.setCfValue(CF_SENDIB_ID_TEMPLATE, idTemplate);
        // The trial counter starts at zero on each new request.
        nev.setCfValue(CF_SENDIB_NOMBRE_ESSAI, 0);
        nev.setCfValue(CF_SENDIB_PARAMETRES_MESSAGE, infosMail);
        nev.setCetCode(CE_MESS_SENDINB);

        custEntService.create(nev);
    }

    /**
     * Assembles a JSON object by string concatenation, in a fixed key order. The string values are
     * put between quotes as they are, with no escaping. Both customers' names end up in it when
     * the parrain is present.
     */
    private String getInfoMail(Subscription subscription, OrderItem orderItem, Customer customer, Customer customerParrain, String typeMail, Double montantParrain,
            Double montantFilleuil) {
        StringBuilder jsonParam = new StringBuilder();
        try {
            jsonParam.append("{");
            jsonParam.append("\"ORDER_ID\":");
            // The order id is written unquoted, as a JSON number; every other value below is
            // written as a quoted string.
            jsonParam.append(orderItem.getItemId());
            jsonParam.append(",\"ORDER_CODE\":");
            jsonParam.append("\"" + orderItem.getCode() + "\"");

            Name name;
            // typeMail "PARRAIN" selects the parrain's code for both NumClt and CodeParrain. Any
            // other value selects the filleul's code.
            if ("PARRAIN".equals(typeMail)) {
                name = customerParrain.getName();
                jsonParam.append(",\"NumClt\":");
                jsonParam.append("\"" + customerParrain.getCode() + "\"");

                jsonParam.append(",\"CodeParrain\":");
                jsonParam.append("\"" + customerParrain.getCode() + "\"");
            } else {
                jsonParam.append(",\"NumClt\":");
                jsonParam.append("\"" + customer.getCode() + "\"");
                name = customer.getName();
            }

            jsonParam.append(",\"MontantParrainageTTC\":");
            // Amounts are quoted through Double's toString. For example, 20 becomes "20.0" and a
            // missing amount becomes "null".
            jsonParam.append("\"" + montantParrain + "\"");

            jsonParam.append(",\"MontantFilleulTTC\":");
            jsonParam.append("\"" + montantFilleuil + "\"");

            if (name != null) {
                jsonParam.append(",\"PREMON\":");
                jsonParam.append("\"" + name.getFirstName() + "\"");
                jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");
                jsonParam.append(",\"CIVILITE\":");
                jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\"");
            }

            // Without a subscription, the four subscription keys are left out entirely rather than
            // written empty.
            if (subscription != null) {
                jsonParam.append(",\"DateSouscription\":");
                // Dates are written as dd/MM/yyyy, for example "05/03/2024", and a null date
                // becomes an empty string.
                jsonParam.append("\"" + (subscription.getSubscriptionDate() != null ? dateToString(subscription.getSubscriptionDate(), "dd/MM/yyyy") : "") + "\"");
                jsonParam.append(",\"NumContrat\":");
                jsonParam.append("\"" + subscription.getCode() + "\"");

                jsonParam.append(",\"OffreAlpiq\":");
                jsonParam.append("\"" + (subscription.getOffer() != null ? subscription.getOffer().getNameOrCode() : "") + "\"");
                Date subscribedTillDate = subscription.getSubscribedTillDate();

                jsonParam.append(",\"DateExpirationSouscription\":");
                jsonParam.append("\"" + ((subscribedTillDate != null) ? dateToString(subscribedTillDate, "dd/MM/yyyy") : "") + "\"");

            }

            // When a parrain is present, the parrain and filleul names are added. The filleul part
            // assumes both customer and its name are non-null; a null there throws and is caught
            // below.
            if (customerParrain != null) {

                name = customerParrain.getName();
                if (name != null) {
                    jsonParam.append(",\"PrenomParrain\":");
                    jsonParam.append("\"" + name.getFirstName() + "\"");
                    if (name.getLastName() != null) {
                        jsonParam.append(",\"NomParrain\":\"" + name.getLastName() + "\"");
                        // Only the first letter of the parrain's last name is sent, upper-cased.
                        // For example, "martin" gives "M".
                        jsonParam.append(",\"1erelettreNomParrain\":\"" + name.getLastName().substring(0, 1).toUpperCase() + "\"");

                    }
                    jsonParam.append(",\"CIVILITEParrain \":");
                    jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\"");
                }

                name = customer.getName();

                jsonParam.append(",\"PrenomFilleul\":");
                jsonParam.append("\"" + name.getFirstName() + "\"");
                jsonParam.append(",\"NomFilleul\":\"" + name.getLastName() + "\"");
                jsonParam.append(",\"CIVILITEFilleul\":");
                jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\"");

            }

            jsonParam.append("}");
        } catch (Exception e) {
            jobExecutionResult.addReport(" getInfoMail parrainage erreur " + e.getMessage());
            throw new BusinessException(" getInfoMail parrainage erreur " + e.getMessage(), e);

        }

        return jsonParam.toString();

    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter state is shared between calls.
     */
    public static String dateToString(Date date, String format) {

        SimpleDateFormat formatDateJour = new SimpleDateFormat(format);

        return formatDateJour.format(date);

    }

    /**
     * Creates one open credit for the given amount on the account and returns the new operation's
     * id, which execute stores on the row.
     */
    private Long creationAccountOperation(CustomerAccount customerAccount, Double montantParrain) {
        // A single timestamp is used for both the due date and the transaction date.
        Date date = new Date();
        try {

            AccountOperation accountOperation = new OtherCreditAndCharge();
            accountOperation.setDueDate(date);
            accountOperation.setTransactionCategory(OperationCategoryEnum.CREDIT);
            accountOperation.setTransactionDate(date);
            accountOperation.setCode("CRD_PAR");
            accountOperation.setDescription("Credit  - Credit Parrainage");
            // The whole amount starts unmatched and the matched part starts at zero. For example,
            // 20.0 gives an unmatched amount of 20.0 and a matched amount of 0. BigDecimal.valueOf
            // throws on a null amount, which lands in the catch.
            accountOperation.setUnMatchingAmount(BigDecimal.valueOf(montantParrain));
            accountOperation.setMatchingAmount(BigDecimal.valueOf(0));
            accountOperation.setAmount(BigDecimal.valueOf(montantParrain));
            accountOperation.setAccountCodeClientSide("411000000");
            // Status O together with a fully unmatched amount leaves the credit open for later
            // matching.
            accountOperation.setMatchingStatus(MatchingStatusEnum.O);
            accountOperation.setCustomerAccount(customerAccount);
            // The accounting code is looked up on every call, and whatever findByCode returns is
            // set as is.
            AccountingCode accountingCode = accountingCodeService.findByCode("311411");
            accountOperation.setAccountingCode(accountingCode);
            accountOperation.setCfValue(CF_AO_VENTILATION, false);

            return accountOperationService.createAndReturnId(accountOperation);
        } catch (Exception e) {
            // A failure counts as one error, so execute does not add a warning for the row. It is
            // then rethrown, which ends the run.
            jobExecutionResult.addReport("Probleme creation account Operation for customer " + customerAccount.getCode());
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            throw new BusinessException(" Probleme creation account Operation  ", e);
        }

    }

    /**
     * Returns true only if all three checks pass. Each failed check sets the parrain validation to
     * false and appends its reason, so reasons can pile up.
     */
    private boolean isEligibleParrain(Map<String, Object> suiviCreditParrainage, Customer customerParain, Date dateOrder) {
        boolean res = true;
        String motif = "";
        try {

            // All three checks run even after one has failed. For example, unpaid debts plus a
            // reached cap give the reason "impayés seuil maximal ".
            if (isExistImpaye(customerParain)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_PARRAIN, "false");
                motif += "impay\u00e9s ";
            }

            if (!isExistantCommandeActive(customerParain)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_PARRAIN, "false");
                motif += "resiliation  ";
            }

            if (isMaxParainage(customerParain, dateOrder)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_PARRAIN, "false");
                motif += "seuil maximal ";
            }

            if (!motif.isEmpty()) {
                suiviCreditParrainage.put(CF_SCP_MOTIF_REFUS_PARRAIN, motif);

            }

        } catch (Exception e) {
            log.error("!!!! there was an error get isEligibleFilleul", e.getMessage());
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            jobExecutionResult.addReport("Erreur there was an error get isEligibleParrain " + e.getMessage());
            res = false;
        }

        return res;
    }

    /**
     * Reports whether the parrain has already reached the yearly number of decided referrals. A
     * year counts by order completion, compared with the year of the current order.
     */
    public boolean isMaxParainage(Customer customer, Date dateOrder) {
        boolean isMaxThreshold = false;
        Provider provider = providerService.getProvider();
        // The provider value is cast straight to long, so it must be stored as a whole number;
        // when it is unset the cap is 15.
        long seuilParainage = provider.getCfValue(CF_PRV_NBR_PARRAINAGE_MAXIMAL) != null ? (long) provider.getCfValue(CF_PRV_NBR_PARRAINAGE_MAXIMAL) : 15;

        // Rows are linked to order items through the first element of cf_orderit_parrainage_id in
        // the item's JSON custom values. Only rows whose filleul has already been decided count.
        String Query = "select  pa.*  from ct_suivi_credit_parrainage pa , ord_order_item orit, ord_order ot where "
                + " pa.cf_scp_id_parrain=:idParrain " + " and pa.id =cast(cast(orit.cf_values as json)#>>'{cf_orderit_parrainage_id,0, long}' as BIGINT) "
                + "  and orit.order_id=ot.id " + "  and pa.cf_scp_validation_filleul is not null "
                + " and pa.cf_scp_code_ca_parrain is not null " + "  and date_part('year' , ot.completion_date)=:dateOrder";
        Map<String, Object> params = new HashMap<>();
        params.put("idParrain", customer.getId());
        // Only the year of the order date is compared. For example, an order dated in March 2024
        // matches rows whose order was completed anywhere in 2024.
        params.put("dateOrder", DateUtils.getYearFromDate(dateOrder));

        List<Map<String, Object>> listPar = subscriptionService.executeNativeSelectQuery(Query, params);
        // The cap is reached at equality. With a cap of 15, fifteen decided rows already block the
        // next credit.
        if (listPar != null && listPar.size() >= seuilParainage) {
            isMaxThreshold = true;
        }
        return isMaxThreshold;
    }

    private boolean isExistImpaye(Customer customerParain) {
        boolean isExistImp = false;
        try {
            String query = " select ao from AccountOperation ao, CustomerAccount  ca "
                    + "where  ca.customer.id=:idCust and  ao.customerAccount.id =ca.id " + "and ao.transactionCategory='DEBIT' "
                    + "and ao.matchingStatus =:matchingStatus_I " + "and ao.unMatchingAmount >0";

            // Any failure, including a null customer, is wrapped in a BusinessException and caught
            // by isEligibleParrain.
            List<AccountOperation> listAoImp = accountOperationService.getEntityManager().createQuery(query, AccountOperation.class)
                    .setParameter("matchingStatus_I", MatchingStatusEnum.I).setParameter("idCust", customerParain.getId()).getResultList();

            if (listAoImp != null && listAoImp.size() > 0) {
                isExistImp = true;
            }

            return isExistImp;
        } catch (Exception e) {
            log.debug(e.getMessage());
            throw new BusinessException("Erreur verif isExistRejectPayement ", e);
        }
    }

    /**
     * Returns true when no check refuses the filleul. Each refusal sets the filleul validation to
     * false and appends a reason; the reasons end up in the filleul reason column.
     */
    private boolean isEligibleFilleul(Map<String, Object> suiviCreditParrainage, Customer customerParain, Customer customerFilleul) {
        boolean res = true;
        try {
            String motif = "";

            // Self-referral is detected by comparing customer ids, not account codes. A missing
            // filleul goes on to the account code checks; a missing parrain throws below.
            if (customerFilleul != null && customerParain.getId().compareTo(customerFilleul.getId()) == 0) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "false");
                // Self-referral is checked first because it assigns the reason, while later checks
                // append to it. Moving it down would wipe earlier reasons.
                motif = "autoparrainage ";

            }
            String codeCA = (String) suiviCreditParrainage.get(CF_SCP_CODE_CA_FILLEUL);

            // A missing account code is refused as "resiliation", the same reason as a filleul
            // with no active subscription or with a pending or completed termination order.
            if (codeCA == null || isExistantOrderResil(codeCA)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "false");
                motif += "resiliation ";

            }

            // Any account operation coded REJ_DDT on the filleul's account refuses the filleul.
            if (codeCA != null && isExistRejectPayement(codeCA)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "false");
                motif += "rejet_prelevement ";
            }
            // Refuses a filleul who already has a decided row in the tracking table. The current
            // row is still pending, so it does not count against itself.
            if (codeCA != null && isExistParrainageFilleul(customerFilleul)) {
                res = false;
                suiviCreditParrainage.put(CF_SCP_VALIDATION_FILLEUL, "false");
                motif += "deja_parraine ";
            }

            if (!motif.isEmpty()) {
                suiviCreditParrainage.put(CF_SCP_MOTIF_REFUS_FILLEUL, motif);

            }
        } catch (Exception e) {
            // Any failure here, such as a null parrain or filleul customer, is counted as one
            // error and returns false. Execute then marks both sides refused.
            log.error("!!!! there was an error get isEligibleFilleul", e.getMessage());
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            jobExecutionResult.addReport("Erreur there was an error get isEligibleFilleul" + e.getMessage());
            res = false;

        }

        return res;
    }

    /**
     * Looks up earlier tracking rows for the same filleul customer id through the custom table
     * listing.
     */
    private boolean isExistParrainageFilleul(Customer customerFilleul) {

        boolean isExist = false;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put(CF_SCP_ID_FILLEUL, customerFilleul.getId());
            // The IS_NOT_NULL value on the validation column plays the part of the "is not null"
            // condition used by the native queries. Only rows already decided should match.
            filter.put(CF_SCP_VALIDATION_FILLEUL, "IS_NOT_NULL");

            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
            CustomEntityTemplate cet = customTableService.getCET(TAB_SUIVI_CREDIT_PARRAINAGE);

            List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), paginationConfiguration);
            if (list != null && !list.isEmpty() && list.size() > 0) {
                isExist = true;
            }

            return isExist;

        } catch (Exception e) {
            log.debug(e.getMessage());
            throw new BusinessException("Erreur verif isExistRejectPayement ", e);
        }

    }

    /**
     * Returns true if any account operation coded REJ_DDT exists on the account with that code.
     */
    private boolean isExistRejectPayement(String codeCA) {

        boolean isExistRej = false;
        try {
            String query = " select ao from AccountOperation ao where ao.customerAccount.code =:codeCa and ao.code ='REJ_DDT' ";

            List<AccountOperation> listAoRej = accountOperationService.getEntityManager().createQuery(query).setParameter("codeCa", codeCA).getResultList();

            if (listAoRej != null && CollectionUtils.isNotEmpty(listAoRej)) {
                isExistRej = true;
            }

            return isExistRej;
        } catch (Exception e) {
            log.debug(e.getMessage());
            throw new BusinessException("Erreur verif isExistRejectPayement ", e);
        }
    }

    /**
     * Returns true when the customer has at least one subscription that is not terminated and that
     * has no termination order item in creation, in progress or completed.
     */
    private boolean isExistantCommandeActive(Customer customerParain) {

        boolean isExistRes = false;
        try {

            // The left outer join keeps only subscriptions with no matching DELETE order item. The
            // condition "oit.id is null" selects them.
            String query = "Select sub from  Subscription sub  "
                    + " left outer join OrderItem oit on sub.id=oit.subscription.id and oit.action=:action and oit.status in (:IC,:IP,:C)"
                    + "where sub.userAccount.billingAccount.customerAccount.customer.code=:code and sub.terminationDate is null and oit.id is null ";

            List<Subscription> sub = subscriptionService.getEntityManager().createQuery(query).setParameter("code", customerParain.getCode()).setParameter("action", OrderItemActionEnum.DELETE)
                    .setParameter("IC", OrderStatusEnum.IN_CREATION).setParameter("IP", OrderStatusEnum.IN_PROGRESS).setParameter("C", OrderStatusEnum.COMPLETED).getResultList();

            if (sub != null && CollectionUtils.isNotEmpty(sub)) {
                isExistRes = true;
            }

            return isExistRes;
        } catch (Exception e) {
            log.debug(e.getMessage());
            throw new BusinessException("Erreur verif isExistantCommandeActive ", e);
        }
    }

    /**
     * Returns true when the account should be treated as terminated: either it has no live
     * subscription, or its first live subscription has a DELETE order item that is in creation, in
     * progress or completed.
     */
    private boolean isExistantOrderResil(String codeCA) {

        boolean isExistRes = false;
        try {
            String query = "Select sub from  Subscription sub where sub.userAccount.billingAccount.customerAccount.code=:code and sub.terminationDate is null";

            List<Subscription> subs = subscriptionService.getEntityManager().createQuery(query, Subscription.class).setParameter("code", codeCA).getResultList();

            if (subs != null && CollectionUtils.isNotEmpty(subs)) {
                // Only the first subscription returned is checked for termination orders; any
                // others are ignored.
                Subscription sub = subs.get(0);
                query = "Select oit " + " from   OrderItem oit  join UserAccount ua on oit.userAccount.id=ua.id"
                        + " where oit.subscription.id=:subId and  oit.userAccount.billingAccount.customerAccount.code=:code and  "
                        + " ua.id =oit.userAccount.id and   oit.status in (:IC,:IP,:C)" + " and oit.action = :ACTION";
                List<OrderItem> res = orderItemService.getEntityManager().createQuery(query).setParameter("code", codeCA).setParameter("IC", OrderStatusEnum.IN_CREATION)
                        .setParameter("IP", OrderStatusEnum.IN_PROGRESS).setParameter("C", OrderStatusEnum.COMPLETED).setParameter("ACTION", OrderItemActionEnum.DELETE)
                        .setParameter("subId", sub.getId()).getResultList();

                if (res != null && CollectionUtils.isNotEmpty(res)) {
                    isExistRes = true;
                }
            } else {
                // An account with no live subscription counts as terminated, so the filleul gets
                // the "resiliation" reason.
                isExistRes = true;
            }

            return isExistRes;
        } catch (Exception e) {
            log.debug(e.getMessage());
            throw new BusinessException("Erreur verif isExistantOrderResil ", e);
        }
    }

    /**
     * Returns the pending rows with five join columns added, which execute strips before writing
     * back. The query may return null, which execute treats like an empty list.
     */
    private List<Map<String, Object>> getSuiviCreditParrainageToProcess() {
        List<Map<String, Object>> res = null;

        // Unvalidated referral entries whose subscription started at least three months ago, 500 at a time
        String Query = "select orit.code as order_item_code " + ",orit.id as order_item_id " + ", sub.id as subscription_id" + ", sub.code as subscription_code " + ", ot.order_date"
                + ", pa.* from ct_suivi_credit_parrainage pa "
                + " , ord_order_item orit, billing_subscription sub, ord_order ot where pa.id =cast(cast(orit.cf_values as json)#>>'{cf_orderit_parrainage_id,0, long}' as BIGINT) "
                + "  and orit.subscription_id =sub.id " + "  and pa.cf_scp_validation_filleul is null " + " and pa.cf_scp_code_ca_parrain is not null "
                + "  and orit.order_id =ot.id " + " and date_trunc('day',sub.subscription_date+ interval '3 month') <= NOW() " + " limit 500";
        // No parameters are bound, so null is passed for the parameter map.
        res = subscriptionService.executeNativeSelectQuery(Query, null);

        return res;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // The job is filed under the MEDIATION category.
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Converts a native query number to Long. BigDecimal and BigInteger go through longValue, so a
     * fraction is dropped; for example, 12.9 gives 12. Null gives null.
     */
    private Long getLong(Object object) {
        Long lObject = null;
        if (object != null) {
            if (object instanceof BigDecimal) {
                lObject = ((BigDecimal) object).longValue();
            } else if (object instanceof BigInteger) {
                lObject = ((BigInteger) object).longValue();

            } else {
                // Anything else is cast to Long, so an Integer value throws ClassCastException.
                lObject = (Long) object;
            }
        }

        return lObject;
    }

    /**
     * Converts a native query amount to Double. For example, a BigDecimal of 20.50 gives 20.5, and
     * null gives null.
     */
    private Double getDouble(Object object) {
        Double lObject = null;
        if (object != null) {
            if (object instanceof BigDecimal) {
                lObject = ((BigDecimal) object).doubleValue();
            } else if (object instanceof BigInteger) {
                lObject = ((BigInteger) object).doubleValue();

            } else {
                // Anything else is cast to Long before conversion, so an Integer or Double value
                // throws ClassCastException.
                lObject = ((Long) object).doubleValue();
            }
        }

        return lObject;
    }

}
