-- Stand-in of IFS (the outside ERP, an Oracle database reached by new OracleConfig("IFSResource")) on PostgreSQL.
-- Apply it to the database that the settings cuf.IFSResource.* point at (README). Every statement is idempotent.
-- Schema ifsapp: the tables the named IFS queries (pm_querydatachooser, "POF - ...") read; no rows (fill them as IFS
-- would hold them). Schema c_man_supp_invoice_ex_api: the package procedures that KsiegowanieWSystemieIFS calls
-- ({call C_Man_Supp_Invoice_Ex_Api.<name>(?,...)}, OUT parameters first, read as VARCHAR); each records its call in
-- ifsapp.c_man_supp_invoice_ex_api_call and answers ERROR_NO 0.

CREATE SCHEMA IF NOT EXISTS ifsapp;

CREATE TABLE IF NOT EXISTS ifsapp.supplier_info (
    company VARCHAR(20) NOT NULL,
    supplier_id VARCHAR(20) NOT NULL,
    name VARCHAR(100),
    vat_no VARCHAR(50),
    country VARCHAR(50),
    city VARCHAR(50),
    zip_code VARCHAR(20),
    address1 VARCHAR(100),
    address2 VARCHAR(100),
    pay_term_id VARCHAR(20),
    authorize_id VARCHAR(20),
    PRIMARY KEY (company, supplier_id)
);

CREATE TABLE IF NOT EXISTS ifsapp.payment_address (
    company VARCHAR(20) NOT NULL,
    supplier_id VARCHAR(20) NOT NULL,
    way_id VARCHAR(20) NOT NULL,
    description VARCHAR(100),
    account VARCHAR(50)
);

-- values of the accounting code parts (A konto, B MPK, E obiekt, F techniczny, G grupa, I podprojekt, ...)
CREATE TABLE IF NOT EXISTS ifsapp.accounting_code_part_value (
    company VARCHAR(20) NOT NULL,
    code_part VARCHAR(1) NOT NULL,
    code_part_value VARCHAR(20) NOT NULL,
    description VARCHAR(100),
    PRIMARY KEY (company, code_part, code_part_value)
);

CREATE TABLE IF NOT EXISTS ifsapp.statutory_fee (
    company VARCHAR(20) NOT NULL,
    fee_code VARCHAR(20) NOT NULL,
    description VARCHAR(100),
    fee_rate NUMERIC,
    deductible NUMERIC,
    PRIMARY KEY (company, fee_code)
);

CREATE TABLE IF NOT EXISTS ifsapp.payment_term (
    company VARCHAR(20) NOT NULL,
    pay_term_id VARCHAR(20) NOT NULL,
    description VARCHAR(100),
    PRIMARY KEY (company, pay_term_id)
);

CREATE TABLE IF NOT EXISTS ifsapp.currency_rate (
    company VARCHAR(20) NOT NULL,
    currency_code VARCHAR(3) NOT NULL,
    valid_from DATE NOT NULL,
    currency_rate NUMERIC,
    PRIMARY KEY (company, currency_code, valid_from)
);

CREATE TABLE IF NOT EXISTS ifsapp.delivery_type (
    company VARCHAR(20) NOT NULL,
    delivery_type_id VARCHAR(20) NOT NULL,
    description VARCHAR(100),
    percent NUMERIC,
    PRIMARY KEY (company, delivery_type_id)
);

CREATE TABLE IF NOT EXISTS ifsapp.irs1099_type (
    company VARCHAR(20) NOT NULL,
    irs1099_type_id VARCHAR(20) NOT NULL,
    fee_code VARCHAR(20),
    description VARCHAR(100),
    percent NUMERIC,
    PRIMARY KEY (company, irs1099_type_id)
);

-- supplier invoices: the booked ones (Create_Invoice_Head) and the ones "POF - FAKTURA PIERWOTNA" looks up
CREATE SEQUENCE IF NOT EXISTS ifsapp.man_supp_invoice_seq;
CREATE TABLE IF NOT EXISTS ifsapp.man_supp_invoice (
    invoice_id BIGINT PRIMARY KEY DEFAULT nextval('ifsapp.man_supp_invoice_seq'),
    company VARCHAR(20),
    identity VARCHAR(20),
    invoice_type VARCHAR(20),
    series_id VARCHAR(20),
    invoice_no VARCHAR(50),
    currency VARCHAR(3),
    invoice_date TEXT,
    completed BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS ifsapp.c_man_supp_invoice_ex_api_call (
    id BIGSERIAL PRIMARY KEY,
    procedure_name VARCHAR(50) NOT NULL,
    arguments JSON,
    called_at TIMESTAMP NOT NULL DEFAULT now()
);

CREATE SCHEMA IF NOT EXISTS c_man_supp_invoice_ex_api;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.initiate_user_session(OUT error_no TEXT, OUT message TEXT, user_id TEXT)
AS $$
BEGIN
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Initiate_User_Session', json_build_object('USER_ID', user_id));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.create_invoice_head(OUT error_no TEXT, OUT message TEXT, OUT invoice_id TEXT,
    company TEXT, identity TEXT, invoice_type TEXT, series_id TEXT, invoice_no TEXT, currency TEXT, currency_rate NUMERIC,
    div_factor INTEGER, invoice_date TEXT, arrival_date TEXT, pay_term_id TEXT, auth_id TEXT, series_reference TEXT,
    number_reference TEXT, prelim_code TEXT, tax_curr_rate NUMERIC, delivery_date TEXT, supp_address_id TEXT, name TEXT,
    address1 TEXT, address2 TEXT, zip_code TEXT, city TEXT, county TEXT, country TEXT, tax_id_type TEXT, vat_no TEXT,
    way_pay_id TEXT, payment_address_id TEXT, payment_address_desc TEXT, payment_address_account TEXT)
AS $$
BEGIN
    INSERT INTO ifsapp.man_supp_invoice (company, identity, invoice_type, series_id, invoice_no, currency, invoice_date)
        VALUES ($4, $5, $6, $7, $8, $9, $12) RETURNING man_supp_invoice.invoice_id INTO invoice_id;
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Create_Invoice_Head', json_build_object('INVOICE_ID', invoice_id, 'COMPANY', $4, 'IDENTITY', $5,
            'INVOICE_TYPE', $6, 'SERIES_ID', $7, 'INVOICE_NO', $8, 'CURRENCY', $9, 'CURRENCY_RATE', $10, 'DIV_FACTOR', $11,
            'INVOICE_DATE', $12, 'ARRIVAL_DATE', $13, 'PAY_TERM_ID', $14, 'AUTH_ID', $15, 'SERIES_REFERENCE', $16,
            'NUMBER_REFERENCE', $17, 'PRELIM_CODE', $18, 'TAX_CURR_RATE', $19, 'DELIVERY_DATE', $20,
            'SUPP_ADDRESS_ID', $21, 'NAME', $22, 'ADDRESS1', $23, 'ADDRESS2', $24, 'ZIP_CODE', $25, 'CITY', $26,
            'COUNTY', $27, 'COUNTRY', $28, 'TAX_ID_TYPE', $29, 'VAT_NO', $30, 'WAY_PAY_ID', $31,
            'PAYMENT_ADDRESS_ID', $32, 'PAYMENT_ADDRESS_DESC', $33, 'PAYMENT_ADDRESS_ACCOUNT', $34));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.create_invoice_preaccounting(OUT error_no TEXT, OUT message TEXT,
    company TEXT, invoice_id INTEGER, code_a TEXT, code_b TEXT, code_c TEXT, code_d TEXT, code_e TEXT, code_f TEXT,
    code_g TEXT, code_h TEXT, code_i TEXT, code_j TEXT, project_activity_id TEXT)
AS $$
BEGIN
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Create_Invoice_PreAccounting', json_build_object('COMPANY', company, 'INVOICE_ID', invoice_id,
            'CODE_A', code_a, 'CODE_B', code_b, 'CODE_C', code_c, 'CODE_D', code_d, 'CODE_E', code_e, 'CODE_F', code_f,
            'CODE_G', code_g, 'CODE_H', code_h, 'CODE_I', code_i, 'CODE_J', code_j,
            'PROJECT_ACTIVITY_ID', project_activity_id));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.create_invoice_item(OUT error_no TEXT, OUT message TEXT,
    company TEXT, invoice_id INTEGER, delivery_type_id TEXT, irs1099_type_id TEXT, vat_code TEXT, vat_curr_amount NUMERIC,
    net_curr_amount NUMERIC, man_tax_liability_date TEXT)
AS $$
BEGIN
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Create_Invoice_Item', json_build_object('COMPANY', company, 'INVOICE_ID', invoice_id,
            'DELIVERY_TYPE_ID', delivery_type_id, 'IRS1099_TYPE_ID', irs1099_type_id, 'VAT_CODE', vat_code,
            'VAT_CURR_AMOUNT', vat_curr_amount, 'NET_CURR_AMOUNT', net_curr_amount,
            'MAN_TAX_LIABILITY_DATE', man_tax_liability_date));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.create_invoice_posting(OUT error_no TEXT, OUT message TEXT,
    company TEXT, invoice_id INTEGER, code_a TEXT, code_b TEXT, code_c TEXT, code_d TEXT, code_e TEXT, code_f TEXT,
    code_g TEXT, code_h TEXT, code_i TEXT, code_j TEXT, project_activity_id TEXT, optional_code TEXT, qty NUMERIC,
    curr_amount NUMERIC)
AS $$
BEGIN
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Create_Invoice_Posting', json_build_object('COMPANY', company, 'INVOICE_ID', invoice_id,
            'CODE_A', code_a, 'CODE_B', code_b, 'CODE_C', code_c, 'CODE_D', code_d, 'CODE_E', code_e, 'CODE_F', code_f,
            'CODE_G', code_g, 'CODE_H', code_h, 'CODE_I', code_i, 'CODE_J', code_j,
            'PROJECT_ACTIVITY_ID', project_activity_id, 'OPTIONAL_CODE', optional_code, 'QTY', qty,
            'CURR_AMOUNT', curr_amount));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.complete_invoice(OUT error_no TEXT, OUT message TEXT,
    company TEXT, invoice_id INTEGER)
AS $$
BEGIN
    UPDATE ifsapp.man_supp_invoice i SET completed = TRUE WHERE i.invoice_id = $4;
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('Complete_Invoice', json_build_object('COMPANY', company, 'INVOICE_ID', invoice_id));
    error_no := '0';
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION c_man_supp_invoice_ex_api.end_user_session(OUT error_no TEXT, OUT message TEXT, user_id TEXT)
AS $$
BEGIN
    INSERT INTO ifsapp.c_man_supp_invoice_ex_api_call (procedure_name, arguments)
        VALUES ('End_User_Session', json_build_object('USER_ID', user_id));
    error_no := '0';
END $$ LANGUAGE plpgsql;
