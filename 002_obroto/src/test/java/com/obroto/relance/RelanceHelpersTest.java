/*
 * Tests the reminder helpers without a database, on a fixture built in memory before each test. It
 * covers mail and SMS records as custom entity instances, the precarious client flag, the JSON
 * parameters of a reminder message and the XML nodes of a reminder letter. The customer and its
 * billing account share one Address object, so changing it in a test affects both.
 */
package com.obroto.relance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.DatePeriod;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Country;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.model.shared.Title;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroto.contrat.ObrotoContratConstants;

class RelanceHelpersTest {

    /**
     * Computed once when the class loads, in the dd/MM/yyyy form the helpers use for the current
     * date.
     */
    private static final String TODAY = DateUtils.formatDateWithPattern(new Date(), "dd/MM/yyyy");

    private CustomerAccount customerAccount;
    private Address address;
    private Invoice invoice;
    private AccountOperation accountOperation;

    /**
     * Rebuilt before every test, so tests that null the title or the address do not affect the
     * others.
     */
    @BeforeEach
    void buildCustomer() {
        Title title = new Title();
        title.setDescription("Madame");
        Name name = new Name();
        name.setTitle(title);
        name.setFirstName("Jeanne");
        name.setLastName("Martin");
        Country country = new Country();
        country.setCountryCode("FR");
        address = new Address();
        address.setAddress1("12 rue de la Paix");
        address.setZipCode("75002");
        address.setCity("Paris");
        address.setCountry(country);
        ContactInformation contact = new ContactInformation();
        contact.setEmail("jeanne.martin@example.com");
        Customer customer = new Customer();
        // The id 42 is what the mail and SMS records must name as receiver.
        customer.setId(42L);
        customer.setCode("CUST-42");
        customer.setName(name);
        customer.setAddress(address);
        customer.setContactInformation(contact);
        customerAccount = new CustomerAccount();
        customerAccount.setCustomer(customer);
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setAddress(address);
        customerAccount.getBillingAccounts().add(billingAccount);
        invoice = new Invoice();
        invoice.setInvoiceNumber("FA-1");
        invoice.setInvoiceDate(DateUtils.parseDate("2026-11-02"));
        invoice.setDueDate(DateUtils.parseDate("2026-11-30"));
        invoice.setAmountWithTax(new BigDecimal("1234.5"));
        accountOperation = new AccountOperation();
        // With two copies of this operation passed to addCommonInfo, the expected XML shows the
        // unmatched 20 as amount and 21.00, twice 10.5, as arrears amount.
        accountOperation.setAmount(new BigDecimal("10.5"));
        accountOperation.setUnMatchingAmount(new BigDecimal("20"));
        accountOperation.getInvoices().add(invoice);
    }

    @Test
    void buildMailHoldsTheTemplatedMessage() {
        CustomEntityInstance mail = PreRelanceUtils.buildMail("Relance 1", "MAIL", 12, "{\"a\":1}", customerAccount);

        // The record is only built, not saved, so it has no id.
        assertNull(mail.getId());
        assertEquals("Relance 1", mail.getDescription());
        // The receiver is the customer's id, the template number is stored as a Long, and the send
        // time in milliseconds must be no later than the check.
        assertEquals(42L, mail.getCfValue("cf_sendib_receiver"));
        assertEquals(12L, mail.getCfValue("cf_sendib_id_template"));
        assertEquals("{\"a\":1}", mail.getCfValue("cf_sendib_parametres_message"));
        assertEquals("MAIL", mail.getCfValue("cf_sendib_message_type"));
        assertTrue((Long) mail.getCfValue("cf_sendib_date_time_send") <= System.currentTimeMillis());
        // A mail leaves the trial count unset.
        assertNull(mail.getCfValue("cf_sendib_number_of_trials"));
    }

    @Test
    void buildSmsHoldsTheContentWithoutTemplate() {
        CustomEntityInstance sms = PreRelanceUtils.buildSMS("Relance SMS", "SMS", "Facture en retard", customerAccount);

        assertEquals(42L, sms.getCfValue("cf_sendib_receiver"));
        // An SMS has no template, so template and trial count are both zero, and the text goes
        // into cf_sendib_Content.
        assertEquals(0L, sms.getCfValue("cf_sendib_id_template"));
        assertEquals(0L, sms.getCfValue("cf_sendib_number_of_trials"));
        assertEquals("Facture en retard", sms.getCfValue("cf_sendib_Content"));
        assertEquals("SMS", sms.getCfValue("cf_sendib_message_type"));
    }

    @Test
    void isClientPrecaireReadsTheValueOfTheLatestPeriod() {
        // No stored value means not precarious.
        assertFalse(RecouverementUtils.isClientPrecaire(customerAccount));

        // The value whose period starts latest decides: the true from 2026 beats the false from
        // 2025, so the client is precarious.
        customerAccount.getCfValuesNullSafe().getValuesByCode().put("cf_ca_eligible_cheque_energie",
            List.of(new CustomFieldValue("true", new DatePeriod(DateUtils.parseDate("2026-01-01"), null)),
                new CustomFieldValue("false", new DatePeriod(DateUtils.parseDate("2025-01-01"), null))));
        assertTrue(RecouverementUtils.isClientPrecaire(customerAccount));

        // Here the false from 2025 starts later than the true from 2024, so the client is not
        // precarious.
        customerAccount.getCfValuesNullSafe().getValuesByCode().put("cf_ca_eligible_cheque_energie",
            List.of(new CustomFieldValue("true", new DatePeriod(DateUtils.parseDate("2024-01-01"), null)),
                new CustomFieldValue("false", new DatePeriod(DateUtils.parseDate("2025-01-01"), null))));
        assertFalse(RecouverementUtils.isClientPrecaire(customerAccount));
    }

    @Test
    void getInfosMessageNeedsAnInvoice() {
        // The amount 1234.5 is written French style, with a narrow no-break space grouping
        // thousands and a comma before two decimals, and dates follow dd/MM/yyyy.
        assertEquals("{\"PREMON\":\"Jeanne\",\"NOM\":\"Martin\",\"CIVILITE\":\"Madame\",\"Address1\":\"12 rue de la Paix\",\"ZipCode\":\"75002\",\"City\":\"Paris\","
                + "\"Country\":\"FR\",\"NumClt\":\"CUST-42\",\"NumFacture\":\"FA-1\",\"DateFacture\":\"02/11/2026\",\"Date\": { \"Echeance\":\"30/11/2026\" },"
                + "\"nbre\": { \"jours\": \"15\" },\"MontantFactureTTC\":\"1\u202f234,50\",\"DateCourrier\":\"" + TODAY + "\"}",
            RecouverementUtils.getInfosMessage(accountOperation, customerAccount));

        // Without an invoice the message cannot be built, which is reported as BusinessException.
        accountOperation.getInvoices().clear();
        assertThrows(BusinessException.class, () -> RecouverementUtils.getInfosMessage(accountOperation, customerAccount));
    }

    @Test
    void getInfosMessageIsJsonWithoutTitleOrBillingAddress() throws Exception {
        // A missing title still gives valid JSON with an empty CIVILITE.
        customerAccount.getCustomer().getName().setTitle(null);
        assertEquals("", new ObjectMapper().readTree(RecouverementUtils.getInfosMessage(accountOperation, customerAccount)).get("CIVILITE").asText());

        // With the billing account's address removed, the message still parses and keeps the
        // customer number.
        customerAccount.getBillingAccounts().get(0).setAddress(null);
        assertEquals("CUST-42", new ObjectMapper().readTree(RecouverementUtils.getInfosMessage(accountOperation, customerAccount)).get("NumClt").asText());
    }

    @Test
    void openEndDateKeepsItsHourThroughItsFormat() throws Exception {
        // Formatting the parsed constant must give it back unchanged, hour, minutes and seconds
        // included.
        SimpleDateFormat format = new SimpleDateFormat(ObrotoContratConstants.FORMAT_YYYY_MM_DD_HH_MM_SS);
        assertEquals(ObrotoContratConstants.DATE_9999_12_31_23_59_59, format.format(format.parse(ObrotoContratConstants.DATE_9999_12_31_23_59_59)));
    }

    @Test
    void addCommonInfoWritesTheNodesAndBlankValuesLeaveNone() throws Exception {
        // Nodes are appended under relance in this order; fullName and zipCodeCity join their
        // parts with a space, and amounts carry two decimals.
        assertEquals("<relance><niveauRelance>1</niveauRelance><relanceDate>" + TODAY + "</relanceDate><codeClientPrecaire>FSL</codeClientPrecaire>"
                + "<idCourrier>7</idCourrier><customer code=\"CUST-42\"><numCustomer>CUST-42</numCustomer><name><title>Madame</title><firstName>Jeanne</firstName>"
                + "<lastName>Martin</lastName><fullName>Jeanne Martin</fullName></name><contactInformation><email>jeanne.martin@example.com</email></contactInformation>"
                + "<address><address1>12 rue de la Paix</address1><zipCode>75002</zipCode><city>Paris</city><zipCodeCity>75002 Paris</zipCodeCity><country>FR</country>"
                + "</address></customer><invoice><invoiceDate>02/11/2026</invoiceDate><invoiceNum>FA-1</invoiceNum><amount>20.00</amount><duDate>30/11/2026</duDate>"
                + "<arrearsInvoice><hasArrearsInvoice>true</hasArrearsInvoice><amountArrearsInvoice>21.00</amountArrearsInvoice></arrearsInvoice></invoice></relance>",
            xml((doc, relance) -> RecouverementUtils.addCommonInfo(accountOperation, customerAccount, "FSL", invoice, List.of(accountOperation, accountOperation), doc,
                relance, "1", 7L)));

        // With every address field null the address element is still written but left empty, and
        // the same holds when the country itself is null.
        address.setAddress1(null);
        address.setZipCode(null);
        address.setCity(null);
        address.getCountry().setCountryCode(null);
        assertEquals("<relance><address/></relance>", xml((doc, relance) -> RecouverementUtils.addAdress(doc, relance, address)));
        address.setCountry(null);
        assertEquals("<relance><address/></relance>", xml((doc, relance) -> RecouverementUtils.addAdress(doc, relance, address)));
    }

    private static String xml(java.util.function.BiConsumer<Document, Element> writer) throws Exception {
        // Puts what the writer appends under a relance root and serialises it without the XML
        // declaration; the default transformer adds no indentation, so expected strings are single
        // lines.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element relance = doc.createElement("relance");
        doc.appendChild(relance);
        writer.accept(doc, relance);
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
