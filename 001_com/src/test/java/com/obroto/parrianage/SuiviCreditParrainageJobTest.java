/*
 * Runs the referral credit job end to end against the test database and checks what it writes.
 * Before each test the job's tables are truncated, and a title and the accounting code 311411 are
 * inserted. Each test then builds customers with accounts and subscriptions and adds pending rows
 * to ct_suivi_credit_parrainage, linked from the filleul's order item. It runs the job and reads
 * the row back as a column map. The shared EntityManager is cleared after every run, so assertions
 * read what the job stored rather than cached entities.
 */
package com.obroto.parrianage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.jpa.EntityManagerProvider;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.order.Order;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.model.shared.Title;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.job.Job;
import org.cyberix.test.PlatformTestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class SuiviCreditParrainageJobTest extends PlatformTestSupport {

    /**
     * Computed once when the class loads; every subscription starts on it, so a customer given it
     * as termination date is terminated on the day its subscription started.
     */
    private static final Date FOUR_MONTHS_AGO = DateUtils.addMonthsToDate(new Date(), -4);

    private EntityManager em;
    private Title title;

    @BeforeEach
    void insertReferenceData() {
        em = EntityManagerProvider.getEntityManager();
        // Drops entities cached by the previous test before the truncation makes them stale.
        em.clear();
        em.getTransaction().begin();
        // cascade also empties the tables that reference these ones, so each test starts with no
        // customers, referral rows or custom entity instances.
        em.createNativeQuery("truncate ct_suivi_credit_parrainage, cust_cei, crm_provider, crm_customer, adm_title, billing_accounting_code cascade").executeUpdate();
        title = persist(new Title());
        // Setters called after persist still reach the database, because the entity is managed and
        // flushed at commit.
        title.setCode("MR");
        title.setDescription("Monsieur");
        persist(new AccountingCode()).setCode("311411");
        em.getTransaction().commit();
    }

    @Test
    void referralValidOnBothSidesIsCreditedAndMailedOnce() {
        // Neither customer is terminated, so both sides of the referral should pass every check.
        Customer parrain = customer("PAR1", null);
        Customer filleul = customer("FIL1", null);
        long id = referral(parrain, filleul);

        JobExecutionResultImpl result = run();

        Map<String, Object> row = row(id);
        assertEquals("true", row.get("cf_scp_validation_filleul"));
        assertEquals("true", row.get("cf_scp_validation_parrain"));
        // Both credits must be open, fully unmatched, booked on 311411 and flagged with
        // cf_ao_ventilation false; their ids come from the row the job updated.
        assertEquals(2, count("select count(*) from ar_account_operation ao join billing_accounting_code ac on ac.id = ao.accounting_code_id where ao.id in ("
                + row.get("cf_scp_id_account_operation_filleul") + ", " + row.get("cf_scp_id_account_operation_parrain") + ") and ao.dtype = 'OtherCreditAndCharge'"
                + " and ao.code = 'CRD_PAR' and ao.matching_status = 'O' and ao.un_matching_amount = ao.amount and ac.code = '311411'"
                + " and ao.cf_values like '%\"cf_ao_ventilation\":[{\"boolean\":false}]%'"));
        // The two mail records addressed to the parrain's id must use templates 15 and 55, read
        // from the JSON as text and sorted.
        assertEquals(List.of("15", "55"), em.createNativeQuery("select cast(cf_values as json)#>>'{cf_sendib_id_template,0,long}' from cust_cei"
                + " where cet_code = 'ce_mess_sendinb' and cast(cf_values as json)#>>'{cf_sendib_receiver,0,long}' = '" + parrain.getId() + "' order by 1").getResultList());
        // The message parameters are a JSON string stored inside the cf_values JSON, so the
        // pattern matches escaped quotes around the parrain code and the filleul first name.
        assertEquals(1, count("select count(*) from cust_cei where cf_values like '%\\\\\"CodeParrain\\\\\":\\\\\"PAR1\\\\\"%\\\\\"PrenomFilleul\\\\\":\\\\\"Prenom FIL1\\\\\"%'"));
        assertEquals(1, result.getNbItemsToProcess());
        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithWarning());

        // A second run finds nothing to process, which shows that a handled row is no longer
        // pending.
        assertEquals(0, run().getNbItemsToProcess());
    }

    @Test
    void filleulRefusedForEveryReasonRefusesBothSides() {
        // Terminated on its subscription date, so the filleul fails the resiliation check.
        Customer filleul = customer("FIL2", FOUR_MONTHS_AGO);
        em.getTransaction().begin();
        // A REJ_DDT operation on the filleul's account triggers the rejet_prelevement reason.
        AccountOperation rejet = persist(new AccountOperation());
        rejet.setCode("REJ_DDT");
        rejet.setCustomerAccount(em.find(CustomerAccount.class, account(filleul).getId()));
        // An earlier validated row for the same filleul triggers deja_parraine, and
        // referral(filleul, filleul) below adds autoparrainage.
        em.createNativeQuery("insert into ct_suivi_credit_parrainage (cf_scp_id_filleul, cf_scp_validation_filleul) values (" + filleul.getId() + ", 'true')").executeUpdate();
        em.getTransaction().commit();
        long id = referral(filleul, filleul);

        JobExecutionResultImpl result = run();

        Map<String, Object> row = row(id);
        assertEquals("false", row.get("cf_scp_validation_filleul"));
        assertEquals("false", row.get("cf_scp_validation_parrain"));
        // Reasons appear in this order, each followed by a space, and the parrain side carries
        // only the reason that the filleul is invalid.
        assertEquals("autoparrainage resiliation rejet_prelevement deja_parraine ", row.get("cf_scp_motif_refus_filleul"));
        assertEquals("filleul invalide", row.get("cf_scp_motif_refus_parrain"));
        assertNull(row.get("cf_scp_id_account_operation_filleul"));
        assertEquals(0, count("select count(*) from ar_account_operation where code = 'CRD_PAR'"));
        assertEquals(1, result.getNbItemsProcessedWithWarning());
    }

    @Test
    void parrainRefusedForEveryReasonWhileFilleulIsCredited() {
        // A terminated parrain with a first referral already in the table; the update below marks
        // that row's filleul as validated, since it is the only row at that point.
        Customer parrain = customer("PAR3", FOUR_MONTHS_AGO);
        referral(parrain, customer("FIL3A", null));
        em.getTransaction().begin();
        em.createNativeQuery("update ct_suivi_credit_parrainage set cf_scp_validation_filleul = 'true'").executeUpdate();
        Provider provider = ((ProviderService) EjbUtils.getServiceInterface("ProviderService")).getProvider();
        // A cap of one referral, together with the earlier validated row, triggers the seuil
        // maximal reason.
        provider.setCfValue("cf_prv_nbr_parrainage_maximal", 1L);
        em.merge(provider);
        // An open debit with 10 unmatched on the parrain's account triggers the impayés reason.
        AccountOperation impaye = persist(new AccountOperation());
        impaye.setCustomerAccount(em.find(CustomerAccount.class, account(parrain).getId()));
        impaye.setTransactionCategory(OperationCategoryEnum.DEBIT);
        impaye.setMatchingStatus(MatchingStatusEnum.I);
        impaye.setUnMatchingAmount(BigDecimal.TEN);
        em.getTransaction().commit();
        long id = referral(parrain, customer("FIL3B", null));

        JobExecutionResultImpl result = run();

        Map<String, Object> row = row(id);
        assertEquals("true", row.get("cf_scp_validation_filleul"));
        assertEquals("false", row.get("cf_scp_validation_parrain"));
        // The expected text is compared exactly, spaces included.
        assertEquals("impay\u00e9s resiliation  seuil maximal ", row.get("cf_scp_motif_refus_parrain"));
        // The filleul's credit is still booked although the parrain side is refused.
        assertEquals(1, count("select count(*) from ar_account_operation where code = 'CRD_PAR' and id = " + row.get("cf_scp_id_account_operation_filleul")));
        assertNull(row.get("cf_scp_id_account_operation_parrain"));
        assertEquals(1, result.getNbItemsProcessedWithWarning());
    }

    @Test
    void aRowFailingAfterTheFilleulCreditKeepsNothingAndStaysPending() {
        // A null parrain amount makes processing of the row fail; the assertions check that
        // nothing from it, credit or mail, is kept.
        long id = referral(customer("PAR4", null), customer("FIL4", null));
        sql("update ct_suivi_credit_parrainage set cf_scp_montant_parrain = null");

        // Calls the job directly instead of run(), which would fail on the errors this test
        // expects.
        JobExecutionResultImpl result = ((Job) EjbUtils.getServiceInterface("SuiviCreditParrainageJob")).execute(new JobInstance());
        em.clear();

        assertFalse(result.getErrors().isEmpty());
        // The validation stays empty, so the row is still pending for the next run.
        assertNull(row(id).get("cf_scp_validation_filleul"));
        assertEquals(0, count("select count(*) from ar_account_operation where code = 'CRD_PAR'"));
        assertEquals(0, count("select count(*) from cust_cei"));
    }

    @Test
    void anUnknownParrainAccountRefusesTheRowWithoutStoppingTheRun() {
        long id = referral(customer("PAR5", null), customer("FIL5", null));
        // An account code that matches no customer account.
        sql("update ct_suivi_credit_parrainage set cf_scp_code_ca_parrain = 'CA_INCONNU'");

        JobExecutionResultImpl result = run();

        // The row is refused and counted as an error, yet run() has already asserted that no
        // job-level error was registered.
        assertEquals("false", row(id).get("cf_scp_validation_filleul"));
        assertEquals(1, result.getNbItemsProcessedWithError());
        assertEquals(0, count("select count(*) from ar_account_operation where code = 'CRD_PAR'"));
    }

    @Test
    void aParrainWithoutTitleGetsMailParametersThatAreJson() throws Exception {
        referral(customer("PAR6", null), customer("FIL6", null));
        // Removes the parrain's title, so no civility is available when the mail parameters are
        // built.
        sql("update crm_customer set title_id = null where code = 'PAR6'");

        run();

        List<?> messages = em.createNativeQuery("select cast(cf_values as json)#>>'{cf_sendib_parametres_message,0,string}' from cust_cei").getResultList();
        assertEquals(2, messages.size());
        for (Object message : messages) {
            // The key name includes a trailing space; each message must still parse as JSON and
            // give an empty civility.
            assertEquals("", new ObjectMapper().readTree((String) message).get("CIVILITEParrain ").asText());
        }
    }

    /**
     * Looks the job up by name and runs it with a new JobInstance; clearing the EntityManager
     * makes later reads go to the database, and the assertion fails any test whose run registered
     * an error.
     */
    private JobExecutionResultImpl run() {
        JobExecutionResultImpl result = ((Job) EjbUtils.getServiceInterface("SuiviCreditParrainageJob")).execute(new JobInstance());
        em.clear();
        assertEquals(List.of(), result.getErrors());
        return result;
    }

    /**
     * A customer with its accounts and a subscription that started four months ago, terminated on terminationDate if given.
     */
    private Customer customer(String code, Date terminationDate) {
        em.getTransaction().begin();
        Customer customer = persist(new Customer());
        customer.setCode(code);
        Name name = new Name();
        name.setTitle(title);
        name.setFirstName("Prenom " + code);
        name.setLastName("nom " + code);
        customer.setName(name);
        CustomerAccount customerAccount = persist(new CustomerAccount());
        // The CA_ and SUB_ codes are what referral() writes into the row and uses to find the
        // filleul's subscription.
        customerAccount.setCode("CA_" + code);
        customerAccount.setCustomer(customer);
        BillingAccount billingAccount = persist(new BillingAccount());
        billingAccount.setCustomerAccount(customerAccount);
        UserAccount userAccount = persist(new UserAccount());
        userAccount.setBillingAccount(billingAccount);
        Subscription subscription = persist(new Subscription());
        subscription.setCode("SUB_" + code);
        subscription.setUserAccount(userAccount);
        subscription.setSubscriptionDate(FOUR_MONTHS_AGO);
        subscription.setTerminationDate(terminationDate);
        em.getTransaction().commit();
        return customer;
    }

    /**
     * getSingleResult throws when the customer has no account or several; customer() creates
     * exactly one.
     */
    private CustomerAccount account(Customer customer) {
        return em.createQuery("select ca from CustomerAccount ca where ca.customer.id = :id", CustomerAccount.class).setParameter("id", customer.getId()).getSingleResult();
    }

    /**
     * A pending row of ct_suivi_credit_parrainage and the order item of the filleul's subscription that points to it.
     */
    private long referral(Customer parrain, Customer filleul) {
        em.getTransaction().begin();
        // RETURNING gives back the generated id in the same statement; the parrain amount is 30,
        // the filleul amount is 20, and both account codes follow the CA_ pattern of customer().
        long id = ((Number) em.createNativeQuery("insert into ct_suivi_credit_parrainage (cf_scp_id_parrain, cf_scp_id_filleul, cf_scp_code_ca_parrain,"
                + " cf_scp_code_ca_filleul, cf_scp_montant_parrain, cf_scp_montant_filleul) values (" + parrain.getId() + ", " + filleul.getId() + ", 'CA_"
                + parrain.getCode() + "', 'CA_" + filleul.getCode() + "', 30, 20) returning id").getSingleResult()).longValue();
        Order order = persist(new Order());
        order.setOrderDate(new Date());
        order.setCompletionDate(new Date());
        OrderItem orderItem = persist(new OrderItem());
        // Item code, item id and cf_orderit_parrainage_id all carry the row id, and the item is a
        // completed ADD on the filleul's subscription.
        orderItem.setCode("OI_" + id);
        orderItem.setItemId(String.valueOf(id));
        orderItem.setOrder(order);
        orderItem.setSubscription(em.createQuery("select s from Subscription s where s.code = :code", Subscription.class)
            .setParameter("code", "SUB_" + filleul.getCode()).getSingleResult());
        orderItem.setAction(OrderItemActionEnum.ADD);
        orderItem.setStatus(OrderStatusEnum.COMPLETED);
        orderItem.setCfValue("cf_orderit_parrainage_id", id);
        em.getTransaction().commit();
        return id;
    }

    /**
     * Returns the same instance so callers can keep setting fields, which are flushed with it at
     * commit.
     */
    private <T> T persist(T entity) {
        em.persist(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> row(long id) {
        return (Map<String, Object>) em.createNativeQuery("select * from ct_suivi_credit_parrainage where id = " + id)
            .unwrap(org.hibernate.query.NativeQuery.class).setResultTransformer(org.hibernate.transform.AliasToEntityMapResultTransformer.INSTANCE).getSingleResult();
    }

    private long count(String query) {
        // Cast through Number because the type of a native count depends on the driver.
        return ((Number) em.createNativeQuery(query).getSingleResult()).longValue();
    }
}
