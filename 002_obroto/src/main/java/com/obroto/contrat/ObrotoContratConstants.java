/*
 * Holds the shared string keys and fixed values that the contract code uses to name custom fields,
 * tables, columns and parameters, so every caller spells them the same way. The class has no state
 * and no methods; it only exposes public static final constants. Several groups line up by their
 * values: the FTA codes match the TURPE keys, and the CAR values match the conso column names.
 * Some distinct constants carry one identical string, so reading or writing through either name
 * reaches the same field.
 */
package com.obroto.contrat;

public class ObrotoContratConstants {

	public static final String CF_CA_CODE_PARRAIN = "cf_ca_code_parrain";

	// Table : ct_suivi_credit_parrainage
	public static final String TAB_SUIVI_CREDIT_PARRAINAGE = "ct_suivi_credit_parrainage";

	public static final String CF_SCP_ID_PARRAIN = "cf_scp_id_parrain";

	public static final String CF_SCP_ID_FILLEUL = "cf_scp_id_filleul";

	public static final String CF_SCP_CODE_CA_PARRAIN = "cf_scp_code_ca_parrain";

	public static final String CF_SCP_CODE_CA_FILLEUL = "cf_scp_code_ca_filleul";

	public static final String CF_SCP_MONTANT_PARRAIN = "cf_scp_montant_parrain";

	public static final String CF_SCP_MONTANT_FILLEUL = "cf_scp_montant_filleul";

	public static final String CF_SCP_VALIDATION_PARRAIN = "cf_scp_validation_parrain";

	public static final String CF_SCP_VALIDATION_FILLEUL = "cf_scp_validation_filleul";

	public static final String CF_SCP_MOTIF_REFUS_PARRAIN = "cf_scp_motif_refus_parrain";

	public static final String CF_SCP_MOTIF_REFUS_FILLEUL = "cf_scp_motif_refus_filleul";

	public static final String CF_SCP_ID_ACCOUNT_OPERATION_PARRAIN = "cf_scp_Id_Account_operation_parrain";

	public static final String CF_SCP_ID_ACCOUNT_OPERATION_FILLEUL = "cf_scp_Id_Account_operation_filleul";

	public static final String CF_SCP_ID_CHARGE_PARRAIN = "cf_scp_id_charge_parrain";

	public static final String CF_SCP_ID_CHARGE_FILLEUL = "cf_scp_id_charge_filleul";

	public static final String CF_ORDERIT_PARRAINAGE_ID = "cf_orderit_parrainage_id";

	public static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";

	public static final String CF_PRV_MONTANT_PARRAIN = "cf_prv_montant_parrain";

	public static final String CF_PRV_MONTANT_FILLEUL = "cf_prv_montant_filleul";

	public static final String CF_ORDERIT_RETRY_COUNT = "cf_orderit_retry_count";

	/**
	 * Carries the same string as CF_ORDERIT_TIMESTAMP_DEMANDE, so both constants address one
	 * field; changing only one of the two values would make them point at different fields.
	 */
	public static final String CF_ORDERIT_DEMANDE_CMD_SOUS = "cf_orderit_timestamp_demande";

	public static final String CF_ORDERIT_PLANNED_DATE = "cf_orderit_planned_date";
	
	public static final String CF_ORDERIT_REQUEST_DATE = "cf_orderit_request_date";

	public static final String CF_ORDERIT_REQUESTED_DATE = "cf_orderit_requested_date";
	
	public static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";

	public static final String CF_ORDERIT_PODEVENT = "cf_orderit_podevent";
	
	public static final String CF_ORDERIT_LINKED_ORDERID = "cf_orderit_linked_orderid";
	
	public static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
	
	public static final String CF_ORDERIT_REQUESTED_OPTION_TARIFAIRE = "cf_orderit_requested_option_tarifaire";

	public static final String CF_ORDERIT_REQUESTED_PUISSANCE_SOUSCRITE = "cf_orderit_requested_puissance_souscrite";

	public static final String CF_ORDERIT_REQUESTED_FTA = "cf_orderit_requested_fta";

	public static final String CF_ORDERIT_REQUESTED_CALENDRIER_FOURNISSEUR = "cf_orderit_requested_calendrier_fournisseur";

	public static final String CF_ORDERIT_CUSTOMER_CATEGORY = "cf_orderit_customer_category";

	public static final String CF_ORDERIT_XML_RESULT_GRID_OPERATOR = "cf_orderit_xml_result_grid_operator";
	
	public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR = "cf_orderit_xml_call_grid_operator";

	public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";

	public static final String CF_ORDERIT_TIMESTAMP_DEMANDE = "cf_orderit_timestamp_demande";

	public static final String CF_ORDERIT_REQUESTED_DATE_CMD_SOUS = "cf_orderit_requested_date_cmd_sous";

	public static final String CF_ORDERIT_CONTRACTUAL_STATE = "cf_orderit_contractual_state";
	
	public static final String CF_ORDERIT_CUSTOMER_RETRACTS = "cf_orderit_customer_retracts";
	
	public static final String CF_ORDERIT_MANUAL_ACTIVATION = "cf_orderit_manual_activation";
	
	public static final String CF_ORDERIT_RENOUNCE_WITHDRAWAL_PERIOD = "cf_orderit_renounce_withdrawal_period";

	public static final String CF_ORDERIT_B2B_TYPO = "cf_orderit_b2b_typo";

	public static final String CF_ORDERIT_GRID_OPERATOR = "cf_orderit_grid_operator";

	public static final String CF_ORDERIT_ENERGY_TYPE = "cf_orderit_energy_type";
	
	public static final String CF_ORDERIT_EFFECTIVE_DATE = "cf_orderit_effective_date";
	
	public static final String CF_BA_BILLING_TYPE = "cf_ba_billing_type";
	
	public static final String CF_BA_BILLING_REFERENCE_MONTH = "cf_ba_billing_reference_month";
	
	public static final String CF_BA_BILLING_PERIOD_DETERMINATION = "cf_ba_billing_period_determination";
	
	public static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";

	public static final String CODE_REDUCTION = "codeReduction";

	/**
	 * Both HTTP codes are boxed Integers above 127, outside the range the Integer cache is
	 * guaranteed to share, so compare them with equals or after unboxing, not with ==.
	 */
	public static final Integer HTTP_SUCCESS_CODE = 200;

	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;

	public static final String ERROR_STATUS = "error";

	public static final String PARAM_PATH_PDF = "pathPdf";

	public static final String PARAM_PATH_XML = "pathXml";

	public static final String PARAM_PATH_JASPER_TEMPLATE = "pathJasperTemplate";

	/**
	 * Unlike the camelCase PARAM_ keys around it, this value is upper case with an underscore and
	 * must be used exactly as written.
	 */
	public static final String PARAM_DIR_IMG = "DIR_IMG";

	public static final String PARAM_WS_TEMPORAIRE = "isWsTemporaire";

	public static final String CUSTOMER_ACCOUNT_CODE = "customerAccountCode";

	public static final String CUSTOMER_ID = "customerId";

	/**
	 * Has the same value as CF_PRV_ENDIS_CONTRACT further down, so either constant reads and
	 * writes the same custom field.
	 */
	public static final String CF_PRV_ENEDIS_CONTRACT = "cf_prv_enedis_contract";

	public static final String CF_PRV_ENEDIS_LOGIN = "cf_prv_enedis_login";

	public static final String CF_PRV_CHOICE_CMD_SOUS = "cf_prv_choice_cmd_sous";

	public static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_enedis_contract";

	// ENEDIS
	public static final String ENEDIS_CODE_RETOUR_SUCCEES = "SGT200";

	public static final String TAB_CT_CONSOMMATIONS_HISTORISEES_ENEDIS = "ct_consommations_historisees_enedis";

	public static final String TAB_CT_CAMPAGNE_OPTIMISATION_FTA = "ct_campagne_optimisation_fta";

	/**
	 * The CF_CTE_ values are bare column names with no cf_ prefix, unlike the custom field codes
	 * above. CF_CTE_PDL and CF_CTE_DATE_CAMPAGNE have the same strings as PDL and DATE_CAMPAGNE
	 * further down.
	 */
	public static final String CF_CTE_PDL = "pdl";
	
	public static final String CF_CTE_AFFAIRE = "affaire";
	
	public static final String CF_CTE_DATE_CAMPAGNE = "date_campagne";

	public static final String CF_CTE_FTA = "fta";
	
	public static final String CF_CTE_DATE_DEBUT = "date_debut";

	public static final String CF_CTE_DATE_FIN = "date_fin";
	
	public static final String CF_CTE_STATUT = "statut";

	/**
	 * Each conso column name is "conso_" followed by the lower-cased value of the CAR_ constant
	 * with the same suffix. For example, CAR_HCH "HCH" gives "conso_hch", and CAR_BASE "BASE"
	 * gives "conso_base".
	 */
	public static final String CF_CTE_CONSO_BASE = "conso_base";

	public static final String CF_CTE_CONSO_HC = "conso_hc";

	public static final String CF_CTE_CONSO_HP = "conso_hp";

	public static final String CF_CTE_CONSO_HCH = "conso_hch";

	public static final String CF_CTE_CONSO_HCB = "conso_hcb";

	public static final String CF_CTE_CONSO_HPB = "conso_hpb";

	public static final String CF_CTE_CONSO_HPH = "conso_hph";

	/**
	 * The five FTA codes are upper case. Each has a TURPE_ key built by lower-casing the code and
	 * adding "turpe_" in front. For example, "BTINFMU4" becomes "turpe_btinfmu4", which is
	 * TURPE_BTINFMU4.
	 */
	public static final String FTA_BTINFCUST = "BTINFCUST";
	public static final String FTA_BTINFMUDT = "BTINFMUDT";
	public static final String FTA_BTINFMU4 = "BTINFMU4";
	public static final String FTA_BTINFCU4 = "BTINFCU4";
	public static final String FTA_BTINFLU = "BTINFLU";

	public static final String TURPE_BTINFCUST = "turpe_btinfcust";
	public static final String TURPE_BTINFMUDT = "turpe_btinfmudt";
	public static final String TURPE_BTINFMU4 = "turpe_btinfmu4";
	public static final String TURPE_BTINFCU4 = "turpe_btinfcu4";
	public static final String TURPE_BTINFLU = "turpe_btinflu";
	/**
	 * These two keys have no FTA code of their own. They share their suffixes with FTA_ACTUELLE
	 * and FTA_OPTIM: "turpe_actuelle" matches "fta_actuelle", and "turpe_optim" matches
	 * "fta_optim" and "gain_optim".
	 */
	public static final String TURPE_ACTUELLE = "turpe_actuelle";
	public static final String TURPE_OPTIM = "turpe_optim";

	public static final String FTA_OPTIM = "fta_optim";
	public static final String GAIN_OPTIM = "gain_optim";

	/**
	 * The first three values and the last four values form two separate sets of suffixes, each
	 * matching its own set of conso columns.
	 */
	public static final String CAR_BASE = "BASE";
	public static final String CAR_HC = "HC";
	public static final String CAR_HP = "HP";

	public static final String CAR_HCH = "HCH";
	public static final String CAR_HCB = "HCB";
	public static final String CAR_HPB = "HPB";
	public static final String CAR_HPH = "HPH";

	public static final String FTA_ACTUELLE = "fta_actuelle";

	public static final String DATE_RAPPORT = "date_rapport";

	public static final String PDL = "pdl";

	public static final String DATE_CAMPAGNE = "date_campagne";

	public static final String SUBSCRIPTION_ID = "subscription_id";

	public static final String NUM_RAPPORT = "num_rapport";

	// ORDERIT
	public static final String CF_ORDERIT_CASE_NUMBER = "cf_orderit_case_number";

	public static final String POINT_OF_DELIVERY = "pointOfDelivery";

	public static final String CUSTOMER_ACCOUNT = "customerAccount";
	
	public static final String CF_ACCESS_POD_ID = "cf_access_pod_id";

	public static final String CF_HOMEINFO_BUDGET_CALCULATED = "cf_homeinfo_budget_calculated";

	public static final String CUSTOMER_CATEGORY_B2B = "B2B";

	public static final String CUSTOMER_TYPOLOGY_MULTISITE = "MULTISITE";

	public static final String CUSTOMER_TYPOLOGY_PETITPRO = "PETITPRO";

	public static final String WF_ACTIVATION_PP = "WF_Activation_PP";
	
	/**
	 * This string fits FORMAT_YYYY_MM_DD_HH_MM_SS exactly. Parsed with that pattern it gives year
	 * 9999, month 12, day 31 and 23:59:59, since HH takes the 24-hour value 23.
	 */
	public static final String DATE_9999_12_31_23_59_59 = "9999-12-31 23:59:59";

	public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";	

}
