/*
 * Builds unsaved CustomEntityInstance records for the custom entity template "ce_mess_sendinb",
 * one shape for a templated mail and one for an SMS with free text content. Both methods fill the
 * same core custom fields: description, receiver (the customer's id), message type and the moment
 * the send was requested. The mail record adds a template id and a JSON parameter string, while
 * the SMS record puts the template id at 0, sets a trial count of 0 and carries the text itself.
 * No state is shared between calls, and each call returns a new instance.
 */
package com.obroto.relance;

import java.util.Date;

import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.payments.CustomerAccount;

public abstract class PreRelanceUtils {

	private static final String CE_MESS_SENDINB = "ce_mess_sendinb";
	private static final String CF_SENDIB_PARAMETRES_MESSAGE = "cf_sendib_parametres_message";
	private static final String CF_SENDIB_NOMBRE_ESSAI = "cf_sendib_number_of_trials";
	private static final String CF_SENDIB_DESTINATAIRE = "cf_sendib_receiver";
	private static final String CF_SENDIB_ID_TEMPLATE = "cf_sendib_id_template";
	private static final String CF_SENDIB_CONTENT = "cf_sendib_Content";
	private static final String CF_SENDIB_MESSAGE_TYPE = "cf_sendib_message_type";
	private static final String CF_SENDIB_DESCRIPTION = "cf_sendib_description";
	private static final String CF_SENDIB_DATE_HEURE_DEMANDE_ENVOI = "cf_sendib_date_time_send";

    /**
     * The receiver is read as customerAccount.getCustomer().getId(), so both the account and its
     * customer must be non-null. The trial count custom field is never set here, unlike in
     * buildSMS.
     */
    public static CustomEntityInstance buildMail(String description, String typeMessage, int idTemplate, String paramJson, CustomerAccount customerAccount) {
    	
    	CustomEntityInstance nev = new CustomEntityInstance();
		nev.setDescription(description);
		nev.setCetCode(CE_MESS_SENDINB);
		nev.setCfValue(CF_SENDIB_DESCRIPTION, description);            	
		nev.setCfValue(CF_SENDIB_DESTINATAIRE, customerAccount.getCustomer().getId());
		nev.setCfValue(CF_SENDIB_ID_TEMPLATE, idTemplate);
		nev.setCfValue(CF_SENDIB_PARAMETRES_MESSAGE, paramJson);
		nev.setCfValue(CF_SENDIB_MESSAGE_TYPE, typeMessage);
		// The request time is stored as epoch milliseconds, a long, taken at build time rather
		// than at actual send time.
		nev.setCfValue(CF_SENDIB_DATE_HEURE_DEMANDE_ENVOI, new Date().getTime());		
		return nev;
    }
    
    public static CustomEntityInstance buildSMS(String description, String typeMessage, String content, CustomerAccount customerAccount) {
    	
    	CustomEntityInstance nev = new CustomEntityInstance();
		nev.setDescription(description);
		nev.setCetCode(CE_MESS_SENDINB);
		nev.setCfValue(CF_SENDIB_DESCRIPTION, description);     
		nev.setCfValue(CF_SENDIB_DESTINATAIRE, customerAccount.getCustomer().getId());
		// An SMS has no template, so the template id is 0, and its trial count starts at 0.
		nev.setCfValue(CF_SENDIB_ID_TEMPLATE, 0);
		nev.setCfValue(CF_SENDIB_NOMBRE_ESSAI, 0);
		nev.setCfValue(CF_SENDIB_CONTENT, content);
		nev.setCfValue(CF_SENDIB_MESSAGE_TYPE, typeMessage);
		nev.setCfValue(CF_SENDIB_DATE_HEURE_DEMANDE_ENVOI, new Date().getTime());		
		return nev;
    }
    
}
