-- Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the Clarify tables the
-- application reads and writes. Every table has an integer objid; a to-one relation is a column
-- named after it, declared as a foreign key named after the inverse (to-many) relation.
-- Column comments: gbst:<list> / hgbst:<list> name a choice field's default list, key marks a
-- key field. A table comment is the Clarify type id. Relations are not enforced (as in Clarify).
SET NON_KEYWORDS VALUE, USER;
SET REFERENTIAL_INTEGRITY FALSE;
CREATE SEQUENCE objid_seq START WITH 1000;

CREATE TABLE privclass (objid INT PRIMARY KEY, class_name VARCHAR(80), global_role2user INT);
CREATE TABLE priv_obj (objid INT PRIMARY KEY, name VARCHAR(255), priv_obj2privclass INT,
  CONSTRAINT privclass2priv_obj FOREIGN KEY (priv_obj2privclass) REFERENCES privclass);
CREATE TABLE cntrld_op (objid INT PRIMARY KEY, op_type INT, op_id VARCHAR(255), focus_type VARCHAR(64), cntrld_op2privclass INT,
  CONSTRAINT privclass2cntrld_op FOREIGN KEY (cntrld_op2privclass) REFERENCES privclass);
CREATE TABLE page_class (objid INT PRIMARY KEY, name VARCHAR(80));
CREATE TABLE user (objid INT PRIMARY KEY, login_name VARCHAR(30), password VARCHAR(30),
  user_access2privclass INT, user2page_class INT, switch_user2boh_be INT,
  CONSTRAINT privclass2user FOREIGN KEY (user_access2privclass) REFERENCES privclass,
  CONSTRAINT page_class2user FOREIGN KEY (user2page_class) REFERENCES page_class);
ALTER TABLE privclass ADD CONSTRAINT global_roles2privclass FOREIGN KEY (global_role2user) REFERENCES user;
CREATE TABLE employee (objid INT PRIMARY KEY, first_name VARCHAR(30), last_name VARCHAR(30), e_mail VARCHAR(80), employee2user INT,
  CONSTRAINT user2employee FOREIGN KEY (employee2user) REFERENCES user);
COMMENT ON TABLE user IS '20';
COMMENT ON TABLE employee IS '47';

CREATE TABLE fc_string (objid INT PRIMARY KEY, id VARCHAR(80), locale VARCHAR(10), string VARCHAR(1000));
CREATE TABLE config_itm (objid INT PRIMARY KEY, name VARCHAR(80), i_value INT, str_value VARCHAR(255), time_stamp TIMESTAMP);
CREATE TABLE class_map (objid INT PRIMARY KEY, name VARCHAR(255), mapped_name VARCHAR(255));
CREATE TABLE locale (objid INT PRIMARY KEY, name VARCHAR(20), lcid INT);
CREATE TABLE country (objid INT PRIMARY KEY, name VARCHAR(80), is_default INT);
CREATE TABLE time_zone (objid INT PRIMARY KEY, name VARCHAR(40), full_name VARCHAR(80), gmt_diff INT, is_default INT, ref_id VARCHAR(40),
  time_zone2country INT, CONSTRAINT country2time_zone FOREIGN KEY (time_zone2country) REFERENCES country);
-- flexible attribute definitions (none are defined)
CREATE TABLE flex_defn (objid INT PRIMARY KEY, name VARCHAR(80), table_name VARCHAR(64), attribute_datatype INT, valid_values VARCHAR(255));

-- application (gbst) and user-defined (hgbst) choice lists; status transitions
CREATE TABLE gbst_lst (objid INT PRIMARY KEY, title VARCHAR(80), ref_id VARCHAR(80));
CREATE TABLE gbst_elm (objid INT PRIMARY KEY, title VARCHAR(80), rank INT, state INT, description VARCHAR(255), ref_id VARCHAR(80),
  gbst_elm2gbst_lst INT, CONSTRAINT gbst_lst2gbst_elm FOREIGN KEY (gbst_elm2gbst_lst) REFERENCES gbst_lst);
CREATE TABLE hgbst_lst (objid INT PRIMARY KEY, title VARCHAR(80), ref_id VARCHAR(80));
CREATE TABLE hgbst_elm (objid INT PRIMARY KEY, title VARCHAR(80), rank INT, state VARCHAR(20), ref_id VARCHAR(80),
  hgbst_elm2hgbst_lst INT, child2hgbst_lst INT,
  CONSTRAINT hgbst_lst2hgbst_elm FOREIGN KEY (hgbst_elm2hgbst_lst) REFERENCES hgbst_lst,
  CONSTRAINT parent2hgbst_elm FOREIGN KEY (child2hgbst_lst) REFERENCES hgbst_lst);
CREATE TABLE status_trans (objid INT PRIMARY KEY, condition VARCHAR(20), form_name VARCHAR(255), worker_bean VARCHAR(255),
  from2gbst_elm INT, to2gbst_elm INT,
  CONSTRAINT from2status_trans FOREIGN KEY (from2gbst_elm) REFERENCES gbst_elm,
  CONSTRAINT to2status_trans FOREIGN KEY (to2gbst_elm) REFERENCES gbst_elm);

-- business entity hierarchy (BOH) and its policies
CREATE TABLE currency (objid INT PRIMARY KEY, name VARCHAR(40), symbol VARCHAR(5), iso_code VARCHAR(3), active INT, base_ind INT);
CREATE TABLE boh_be (objid INT PRIMARY KEY, id VARCHAR(40) COMMENT 'key', name VARCHAR(80), is_active INT,
  fin_accnt_be INT, bill_cust_be INT, blg_argmnt_be INT, org_unit_be INT, pp_bucket_be INT, subscription_be INT);
COMMENT ON TABLE boh_be IS '5400';
ALTER TABLE user ADD CONSTRAINT switch_boh_be2user FOREIGN KEY (switch_user2boh_be) REFERENCES boh_be;
CREATE TABLE boh_rol_itm (objid INT PRIMARY KEY, parent2boh_be INT, child2boh_be INT,
  CONSTRAINT parent2boh_rol_itm FOREIGN KEY (parent2boh_be) REFERENCES boh_be,
  CONSTRAINT child2boh_rol_itm FOREIGN KEY (child2boh_be) REFERENCES boh_be);
CREATE TABLE boh_attr (objid INT PRIMARY KEY, name VARCHAR(80), attribute_type VARCHAR(20), boh_attr2boh_be INT,
  CONSTRAINT boh_be2boh_attr FOREIGN KEY (boh_attr2boh_be) REFERENCES boh_be);
CREATE TABLE boh_attr_vl (objid INT PRIMARY KEY, value VARCHAR(255), is_default INT,
  boh_attr_vl2boh_attr INT, boh_attr_vl2currency INT, boh_attr_vl2hgbst_elm INT,
  CONSTRAINT boh_attr2boh_attr_vl FOREIGN KEY (boh_attr_vl2boh_attr) REFERENCES boh_attr,
  CONSTRAINT currency2boh_attr_vl FOREIGN KEY (boh_attr_vl2currency) REFERENCES currency,
  CONSTRAINT hgbst_elm2boh_attr_vl FOREIGN KEY (boh_attr_vl2hgbst_elm) REFERENCES hgbst_elm);

-- audit trail
CREATE TABLE audit_info (objid INT PRIMARY KEY, type_id INT, active INT, param_list VARCHAR(1000), field_values VARCHAR(255));
CREATE TABLE audit_trail (objid INT PRIMARY KEY, focus_id INT, focus_type INT, focus_fld_value VARCHAR(255), login_name VARCHAR(30),
  new_values VARCHAR(4000), old_values VARCHAR(4000), update_stamp TIMESTAMP, audit2hgbst_elm INT, audit2user INT,
  CONSTRAINT hgbst_elm2audit FOREIGN KEY (audit2hgbst_elm) REFERENCES hgbst_elm,
  CONSTRAINT user2audit FOREIGN KEY (audit2user) REFERENCES user);

-- process manager scripts (type 1 or 2 is a script; status_rank 3 active, 5 archived)
CREATE TABLE process (objid INT PRIMARY KEY, id VARCHAR(80), version INT, type INT, status_rank INT, is_validated INT, last_updated TIMESTAMP);
CREATE TABLE proc_diag (objid INT PRIMARY KEY, type INT, diag CLOB, proc_diag2process INT,
  CONSTRAINT process2proc_diag FOREIGN KEY (proc_diag2process) REFERENCES process);
CREATE VIEW open_script_v AS SELECT objid, objid AS process_objid, id AS script_name, version, type, status_rank, is_validated,
  last_updated
  FROM process WHERE type IN (1, 2);

-- the object the example pages load and save; its creation time is a required field
CREATE TABLE "CASE" (objid INT PRIMARY KEY, id_number VARCHAR(32) COMMENT 'key', title VARCHAR(80),
  status VARCHAR(20) COMMENT 'gbst:Open', priority VARCHAR(20) COMMENT 'hgbst:Priority',
  creation_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, case_owner2user INT,
  CONSTRAINT user2case FOREIGN KEY (case_owner2user) REFERENCES user);
COMMENT ON TABLE "CASE" IS '0';

-- communication mediums (a choice of the response medium list) and channel instances (a choice
-- of the list named after the medium)
CREATE TABLE medium (objid INT PRIMARY KEY, medium2gbst_elm INT COMMENT 'gbst:Response Medium',
  CONSTRAINT gbst_elm2medium FOREIGN KEY (medium2gbst_elm) REFERENCES gbst_elm);
CREATE TABLE channel_inst (objid INT PRIMARY KEY, channel_inst2channel INT COMMENT 'gbst:');
