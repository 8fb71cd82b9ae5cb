-- The custom tables that the jobs of 001_com read and write.
create table if not exists ct_suivi_credit_parrainage (
    id bigserial primary key,
    cf_scp_id_parrain bigint,
    cf_scp_id_filleul bigint,
    cf_scp_code_ca_parrain varchar(255),
    cf_scp_code_ca_filleul varchar(255),
    cf_scp_montant_parrain numeric,
    cf_scp_montant_filleul numeric,
    cf_scp_validation_parrain varchar(255),
    cf_scp_validation_filleul varchar(255),
    cf_scp_motif_refus_parrain varchar(255),
    cf_scp_motif_refus_filleul varchar(255),
    cf_scp_id_account_operation_parrain bigint,
    cf_scp_id_account_operation_filleul bigint
);

create table if not exists ct_accounting_provision_detail (
    id bigserial primary key,
    report_id varchar(255),
    subscription_code varchar(255),
    start_report_date date,
    end_report_date date,
    amount numeric,
    poste_compt_code bigint,
    poste_compt_label varchar(255),
    tax varchar(255),
    client_account bigint,
    positive boolean,
    offer_version varchar(255),
    price_level varchar(255),
    ps bigint,
    monthly varchar(255),
    exported boolean,
    export_date date
);
