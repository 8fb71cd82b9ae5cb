/*
 * Starts a Weld container and, inside it, first stores a job instance through JobInstanceService
 * and hands it to ScriptUtils.resetCfValues. It then builds an unsaved customer, customer account,
 * billing account, invoice and account operation in memory. Each helper call reuses this graph, so
 * the order matters: cf_ca_eligible_fsl is filled before isClientPrecaire, and the operation with
 * its invoice is built before getInfosMessage and addCommonInfo. Only the job instance reaches the
 * database.
 */
package com.obroto.example;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.DatePeriod;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Country;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.model.shared.Title;
import org.cyberix.service.job.JobInstanceService;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.obroto.maco.ScriptUtils;
import com.obroto.relance.PreRelanceUtils;
import com.obroto.relance.RecouverementUtils;

/**
 * Calls the 002_obroto helpers as platform scripts do, on objects it builds, and prints what they return.
 */
public class ObrotoExample {

    public static void main(String[] args) throws Exception {
        // Try-with-resources shuts the container down on every exit from the block, including an
        // exception thrown by a helper.
        try (WeldContainer container = new Weld().initialize()) {
            // ScriptUtils works on a job instance stored in the database.
            JobInstanceService jobInstanceService = container.select(JobInstanceService.class).get();
            // The code is looked up first, so a new instance is built only when none is stored
            // under that code.
            JobInstance jobInstance = jobInstanceService.findByCode("ObrotoExample_ScriptingJob");
            if (jobInstance == null) {
                jobInstance = new JobInstance();
                jobInstance.setCode("ObrotoExample_ScriptingJob");
            }
            // Two of the three keys start with relance_, the prefix passed to resetCfValues below.
            // The printout therefore shows how prefixed and unprefixed entries come out.
            Map<String, Object> variables = new HashMap<>();
            variables.put("relance_niveau", "2");
            variables.put("relance_date", "01/12/2026");
            variables.put("contrat_code", "CTR-1");
            jobInstance.setCfValue("ScriptingJob_variables", variables);
            // The instance that update returns is the one kept and passed on, not the one built
            // here.
            jobInstance = jobInstanceService.update(jobInstance);
            ScriptUtils.resetCfValues(jobInstance, "relance_");
            // The instance is read back by code, so the print shows what the service holds rather
            // than the local object.
            System.out.println("resetCfValues: " + jobInstanceService.findByCode("ObrotoExample_ScriptingJob").getCfValue("ScriptingJob_variables"));

            Title title = new Title();
            title.setCode("MME");
            title.setDescription("Madame");
            Name name = new Name();
            name.setTitle(title);
            name.setFirstName("Jeanne");
            name.setLastName("Martin");
            Country country = new Country();
            country.setCountryCode("FR");
            // The same Address object is set on the customer and on the billing account further
            // down.
            Address address = new Address();
            address.setAddress1("12 rue de la Paix");
            address.setZipCode("75002");
            address.setCity("Paris");
            address.setCountry(country);
            ContactInformation contact = new ContactInformation();
            contact.setEmail("jeanne.martin@example.com");
            contact.setMobile("0600000000");
            Customer customer = new Customer();
            customer.setId(42L);
            customer.setCode("CUST-42");
            customer.setName(name);
            customer.setAddress(address);
            customer.setContactInformation(contact);
            CustomerAccount customerAccount = new CustomerAccount();
            customerAccount.setCode("CA-42");
            customerAccount.setCustomer(customer);
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setAddress(address);
            // The billing account is linked only from the customer account's list.
            // setCustomerAccount is never called, so its own customerAccount stays null.
            customerAccount.getBillingAccounts().add(billingAccount);

            CustomEntityInstance mail = PreRelanceUtils.buildMail("Relance 1", "MAIL", 12, "{\"NumClt\":\"CUST-42\"}", customerAccount);
            System.out.println("buildMail: " + mail.getCfValuesNullSafe());
            CustomEntityInstance sms = PreRelanceUtils.buildSMS("Relance SMS", "SMS", "Votre facture est en retard", customerAccount);
            System.out.println("buildSMS: " + sms.getCfValuesNullSafe());

            // The latest period of cf_ca_eligible_fsl says false, so the customer is not precarious.
            List<CustomFieldValue> fsl = new ArrayList<>();
            fsl.add(new CustomFieldValue("true", new DatePeriod(DateUtils.parseDate("2025-01-01"), DateUtils.parseDate("2026-01-01"))));
            fsl.add(new CustomFieldValue("false", new DatePeriod(DateUtils.parseDate("2026-01-01"), null)));
            // The list goes straight into the values map. setCfValue would have replaced it with a
            // single value without a period, losing both dated periods.
            customerAccount.getCfValuesNullSafe().getValuesByCode().put("cf_ca_eligible_fsl", fsl);
            System.out.println("isClientPrecaire: " + RecouverementUtils.isClientPrecaire(customerAccount));

            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber("FA-2026-0001");
            invoice.setInvoiceDate(DateUtils.parseDate("2026-11-02"));
            invoice.setDueDate(DateUtils.parseDate("2026-11-30"));
            invoice.setAmountWithTax(new BigDecimal("1234.5"));
            invoice.setExternalRef("EXT-1");
            AccountOperation accountOperation = new AccountOperation();
            accountOperation.setAmount(new BigDecimal("1234.5"));
            // Of the 1234.5 operation, 1000 is still unmatched.
            accountOperation.setUnMatchingAmount(new BigDecimal("1000"));
            accountOperation.getInvoices().add(invoice);
            System.out.println("getInfosMessage: " + RecouverementUtils.getInfosMessage(accountOperation, customerAccount));

            // An empty DOM with a relance root element receives whatever addCommonInfo appends.
            // The arrears list holds only the same operation.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element relance = doc.createElement("relance");
            doc.appendChild(relance);
            List<AccountOperation> arrears = new ArrayList<>();
            arrears.add(accountOperation);
            RecouverementUtils.addCommonInfo(accountOperation, customerAccount, "FSL", invoice, arrears, doc, relance, "1", 7L);
            // An identity transformer with indenting turns the filled document into the printed
            // XML text.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(xml));
            System.out.println("addCommonInfo: " + xml);
        }
    }
}
