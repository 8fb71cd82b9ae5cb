/*
 * Gathers customer, billing and invoice data for dunning output in three independent ways.
 * isClientPrecaire reads the most recent value of two eligibility custom fields on a customer
 * account. getInfosMessage builds a JSON string by hand from the customer, billing account,
 * subscription and first invoice of an account operation. addCommonInfo appends nodes to a
 * caller-supplied DOM element, delegating to the customer, name, contact, address and invoice
 * helpers, which all funnel through createNodeDoc. The only shared state is the logger, and the
 * caller must create the Document and target element before calling addCommonInfo.
 */
package com.obroto.relance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RecouverementUtils {

	/**
	 * Used only when getInfosMessage fails.
	 */
	private static final Logger log = LoggerFactory.getLogger(RecouverementUtils.class);

	private static final String CF_CA_ELIGIBLE_FSL = "cf_ca_eligible_fsl";
	private static final String CF_CA_ELIGIBLE_CHEQUE_ENERGIE = "cf_ca_eligible_cheque_energie";

	/**
	 * @param customerAccount
	 * @return true if the customer account is eligible for FSL or for the energy cheque
	 */
	public static boolean isClientPrecaire(CustomerAccount customerAccount) {

		Object object = null;
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_FSL);
		// The stored value must be a String. Boolean.valueOf gives true only for "true" in any
		// case, so a missing field or any other text counts as not eligible.
		boolean customerAccountEligleFsl = object != null ? Boolean.valueOf((String) object) : false;
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_CHEQUE_ENERGIE);
		boolean customerAccountChequeEner = object != null ? Boolean.valueOf((String) object) : false;

		return customerAccountEligleFsl || customerAccountChequeEner;
	}

	private static Object getLastValueCfValue(CustomerAccount entity, String codeCfValue) {

		// Returns null when the field has no value, which the caller above maps to false.
		CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
		Object object = null;
		if (cfValue != null) {
			object = cfValue.getValue();
		}
		return object;
	}

	/**
	 * @param entity
	 * @param codeCfValue
	 * @return the CustomFieldValue with the highest period, or null if none
	 */
	private static CustomFieldValue getLastCfValue(CustomerAccount entity, String codeCfValue) {

		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		// isNotEmpty covers both a code absent from the map (null list) and an empty list.
		if (CollectionUtils.isNotEmpty(values)) {
			// Picks the entry with the greatest period, so the most recent value wins over older
			// dated ones.
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElse(null);
		}
		return cfValue;
	}

	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount) {
		// Defaults the "nbre.jours" value to 15 days.
		return getInfosMessage(accountOperation, customerAccount, 15);
	}
	
	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount, int nbJours) {

		// Every optional block (NumContrat, name, address) ends with its own trailing comma, so
		// NumClt, which is always written, can follow with no leading comma.
		StringBuilder jsonParam = new StringBuilder();
		Invoice invoice = null;
		BillingAccount billingAccount = null;
		try {
			Customer customer = customerAccount.getCustomer();
			Name name = customer.getName();

			jsonParam.append("{");
			Subscription subscription = accountOperation.getSubscription();
			// Takes the first billing account of the customer account, if it has one.
			billingAccount = customerAccount.getBillingAccounts().isEmpty() ? null : customerAccount.getBillingAccounts().get(0);
			// The subscription fallback applies only when the operation has none of its own. It
			// takes the first subscription of the first user account of the first billing account,
			// and only in this case is NumContrat written. An operation that already has a
			// subscription yields no NumContrat.
			if (subscription == null && billingAccount != null) {
				if (!billingAccount.getUsersAccounts().isEmpty()) {
					UserAccount userAccount = billingAccount.getUsersAccounts().get(0);
					if (userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
						subscription = userAccount.getSubscriptions().get(0);
						jsonParam.append("\"NumContrat\":");
						jsonParam.append("\"" + subscription.getCode() + "\",");
					}
				}
			}
			if (name != null) {
				jsonParam.append("\"PREMON\":");
				jsonParam.append("\"" + name.getFirstName() + "\"");
				jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");
				jsonParam.append(",\"CIVILITE\":");
				// A missing title still writes CIVILITE, as an empty string.
				jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\",");
			}

			// At least one of the two must exist. Without a billing account on the customer
			// account, it is reached through subscription → user account → billing account.
			if (billingAccount == null && subscription == null) {
				throw new BusinessException("no billing account or subscription found for AO " + accountOperation.getId());
			} else {
				billingAccount = (billingAccount == null) ? subscription.getUserAccount().getBillingAccount() : billingAccount;

			}
            // The address comes from the billing account, not the customer. A null address omits
            // all four address keys, and Country is written as the string form of the country
            // object.
            Address address = billingAccount.getAddress();
            if(address != null) {
            	jsonParam.append("\"Address1\":");
            	jsonParam.append("\"" + address.getAddress1() + "\"");
            	jsonParam.append(",\"ZipCode\":");
            	jsonParam.append("\"" + address.getZipCode() + "\"");
            	jsonParam.append(",\"City\":");
            	jsonParam.append("\"" + address.getCity() + "\"");
            	jsonParam.append(",\"Country\":");
            	jsonParam.append("\"" + address.getCountry() + "\",");
            }

			jsonParam.append("\"NumClt\":");
			jsonParam.append("\"" + customer.getCode() + "\"");

			// Only the first invoice of the operation is used. The lines below read invoice
			// directly, so the operation must carry at least one invoice.
			if (accountOperation.getInvoices() != null && accountOperation.getInvoices().size() >= 1) {
				invoice = accountOperation.getInvoices().get(0);
			}


			jsonParam.append(",\"NumFacture\":");
			jsonParam.append("\"" + invoice.getInvoiceNumber() + "\"");
			jsonParam.append(",\"DateFacture\":");
			jsonParam.append("\"" + dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy") + "\"");
			jsonParam.append(",\"Date\": { \"Echeance\":");
			jsonParam.append("\"" + dateToString(invoice.getDueDate(), "dd/MM/yyyy") + "\" }");
			// nbJours is written as a quoted string inside a nested object, e.g. 15 → "nbre": {
			// "jours": "15" }.
			jsonParam.append(",\"nbre\": { \"jours\": \"").append(nbJours).append("\" }");
			jsonParam.append(",\"MontantFactureTTC\":");

			// French number formatting with two fixed decimals: 1234.5 becomes 1 234,50, using the
			// locale's space-like grouping separator and a comma for decimals.
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,##0.00");
			jsonParam.append("\"" + df.format(invoice.getAmountWithTax()) + "\"");
			jsonParam.append(",\"DateCourrier\":");
			// DateCourrier is always the current date, not an invoice date.
			jsonParam.append("\"" + dateToString(new Date(), "dd/MM/yyyy") + "\"");
			jsonParam.append("}");
			return (jsonParam.toString());

		} catch (Exception e) {
			// Every exception, including the BusinessException thrown above, is logged and
			// rewrapped in a new BusinessException that keeps the original message and cause.
			log.error("Error on infoMail message Courrier");
			throw new BusinessException("infoMail message Courrier " + e.getMessage(), e);
		}
	}

	public static String dateToString(Date date, String format) {
		// Formats with the JVM default locale and time zone. A new formatter per call means no
		// SimpleDateFormat instance is shared between threads.
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		return formatDateJour.format(date);
	}

	public static void addCommonInfo(AccountOperation accountOperation, CustomerAccount customerAccount, String codeClientPrecaire, Invoice invoice,
			List<AccountOperation> arrearsInvoice, Document doc, Element relanceTag, String niveauRelance, Long idCourrier) {
		// Children are appended in this order: niveauRelance, relanceDate, codeClientPrecaire,
		// optional idCourrier, customer, invoice. A blank or null value silently drops its node,
		// so a null codeClientPrecaire produces no element.
		createNodeDoc(doc, relanceTag, "niveauRelance", niveauRelance);
		createNodeDoc(doc, relanceTag, "relanceDate", dateToString(new Date(), "dd/MM/yyyy"));
		createNodeDoc(doc, relanceTag, "codeClientPrecaire", codeClientPrecaire);
		if (idCourrier != null) {
			createNodeDoc(doc, relanceTag, "idCourrier", idCourrier.toString());
			
		}
		addCustomer(doc, relanceTag, customerAccount.getCustomer());
		addInvoice(doc, relanceTag, accountOperation, invoice, arrearsInvoice);
	}

	private static void addInvoice(Document doc, Element relanceTag, AccountOperation accountOperation, Invoice invoice, List<AccountOperation> arrearsInvoice) {
		Element invoiceTag = doc.createElement("invoice");
		createNodeDoc(doc, invoiceTag, "invoiceDate", dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy"));
		createNodeDoc(doc, invoiceTag, "invoiceNum", invoice.getInvoiceNumber());
		createNodeDoc(doc, invoiceTag, "invoiceRef", invoice.getExternalRef());
		// The amount is the operation's unmatched amount, not the invoice total. %.2f follows the
		// default locale, so the decimal separator may be a comma.
		createNodeDoc(doc, invoiceTag, "amount", String.format("%.2f", accountOperation.getUnMatchingAmount()));
		createNodeDoc(doc, invoiceTag, "duDate", dateToString(invoice.getDueDate(), "dd/MM/yyyy"));
		// The arrears block appears only for a non-empty list. It sums the full amounts of the
		// arrears operations, e.g. 10.00 and 25.50 → 35.50.
		if (arrearsInvoice != null && !arrearsInvoice.isEmpty()) {
			Element arrearsInvoiceTag = doc.createElement("arrearsInvoice");
			createNodeDoc(doc, arrearsInvoiceTag, "hasArrearsInvoice", "true");
			arrearsInvoice.stream()
					.map(ao -> ao.getAmount())
					.reduce(BigDecimal::add)
					.ifPresent(total -> {
						createNodeDoc(doc, arrearsInvoiceTag, "amountArrearsInvoice", String.format("%.2f", total));
					});
			invoiceTag.appendChild(arrearsInvoiceTag);
		}
		relanceTag.appendChild(invoiceTag);
	}

	private static void addCustomer(Document doc, Element relanceTag, Customer customer) {
		Element customerTag = doc.createElement("customer");
		// The customer code appears twice: as the code attribute and as the numCustomer child.
		customerTag.setAttribute("code", customer.getCode());
		createNodeDoc(doc, customerTag, "numCustomer", customer.getCode());
		// The name, contact and address elements are appended even when their source is null,
		// leaving an empty element such as <name/>.
		addName(doc, customerTag, customer.getName());
		addContactInfo(doc, customerTag, customer.getContactInformation());
		addAdress(doc, customerTag, customer.getAddress());
		relanceTag.appendChild(customerTag);
	}

	private static void addName(Document doc, Element elementRootTag, Name name) {
		Element nameTag = doc.createElement("name");
		if (name != null) {
			// The title falls back from its description to its code. A " " fallback, like those in
			// the contact and address helpers, is blank, so createNodeDoc emits no node for it.
			createNodeDoc(doc, nameTag, "title", name.getTitle() != null ?
					(name.getTitle().getDescription() != null ? name.getTitle().getDescription() : name.getTitle().getCode()) : " ");
			createNodeDoc(doc, nameTag, "firstName", name.getFirstName());
			createNodeDoc(doc, nameTag, "lastName", name.getLastName());
			createNodeDoc(doc, nameTag, "fullName", (name.getFullName() != null) ? name.getFullName() : "");
		}
		elementRootTag.appendChild(nameTag);
	}

	private static void addContactInfo(Document doc, Element elementRootTag, ContactInformation contactInformation) {
		Element contactInformationTag = doc.createElement("contactInformation");
		if (contactInformation != null) {
			createNodeDoc(doc, contactInformationTag, "email", (contactInformation.getEmail() != null) ? contactInformation.getEmail() : " ");
			createNodeDoc(doc, contactInformationTag, "mobile", (contactInformation.getMobile() != null) ? contactInformation.getMobile() : " ");
			createNodeDoc(doc, contactInformationTag, "phone", (contactInformation.getPhone() != null) ? contactInformation.getPhone() : " ");
		}
		elementRootTag.appendChild(contactInformationTag);
	}

	public static void addAdress(Document doc, Element elementRootTag, Address address) {
		Element addressTag = doc.createElement("address");
		String zipCodeCity = "";
		if (address != null) {
			createNodeDoc(doc, addressTag, "address1", (address.getAddress1() != null) ? address.getAddress1() : " ");
			createNodeDoc(doc, addressTag, "address2", (address.getAddress2() != null) ? address.getAddress2() : "");
			createNodeDoc(doc, addressTag, "address3", (address.getAddress3() != null) ? address.getAddress3() : "");
			// zipCodeCity joins zip and city with a space: "75001" and "Paris" give "75001 Paris".
			// A missing zip gives " Paris", and both missing give a blank string, which is
			// dropped.
			zipCodeCity = (address.getZipCode() != null) ? address.getZipCode() : "";
			createNodeDoc(doc, addressTag, "zipCode", zipCodeCity);
			createNodeDoc(doc, addressTag, "city", (address.getCity() != null) ? address.getCity() : " ");
			zipCodeCity += " " + ((address.getCity() != null) ? address.getCity() : " ");
			createNodeDoc(doc, addressTag, "zipCodeCity", zipCodeCity);
			// The country is written as its country code, not the country object itself.
			createNodeDoc(doc, addressTag, "country", (address.getCountry() != null && address.getCountry().getCountryCode() != null) ? address.getCountry().getCountryCode() : " ");
		}
		elementRootTag.appendChild(addressTag);
	}

	// Blank or null values produce no node
	private static void createNodeDoc(Document doc, Element elementRootTag, String nodeTag, String valueNode) {
		// isBlank treats whitespace-only text as blank. The element is created only after this
		// check, so a rejected value leaves no empty element behind.
		if (valueNode != null && !valueNode.isBlank()) {
			Element elementDoc = doc.createElement(nodeTag);
			Text textElementDoc = doc.createTextNode(valueNode);
			elementDoc.appendChild(textElementDoc);
			elementRootTag.appendChild(elementDoc);
		}
	}

}
