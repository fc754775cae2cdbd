-- Stand-in for the Clarify business-object layer (com.dalvatec.cbo): seed data. Users sa/sa
-- (System Administrator) and csr1/csr1 (CSR); a financial account with two billing customers
-- and a parameter of each policy type (other, currency, choice list).
INSERT INTO privclass VALUES (1, 'System Administrator', NULL), (2, 'CSR', NULL);
INSERT INTO priv_obj VALUES
  (3, 'com.dalvatec.iadmin.common.PrivilegeCheckApplicationWB', 1),
  (4, 'com.dalvatec.isupport.common.PrivilegeCheckApplicationWB', 1),
  (5, 'com.dalvatec.isupport.common.PrivilegeCheckApplicationWB', 2),
  (7, 'com.dalvatec.iadmin.common.PrivilegeCheckApplicationWB', 2);
INSERT INTO cntrld_op VALUES (6, 0, 'DeleteCase', 'case', 2);
INSERT INTO user VALUES (10, 'sa', 'sa', 1, 960, 100), (11, 'csr1', 'csr1', 2, NULL, 101);
INSERT INTO employee VALUES (20, 'System', 'Administrator', 'sa@example.com', 10), (21, 'Carla', 'Service', 'csr1@example.com', 11);

INSERT INTO config_itm VALUES
  (30, 'BOH implemented', 1, NULL, NULL),
  (31, 'Authorization enabled', 1, NULL, NULL),
  (32, 'Multi-language enabled', 0, NULL, NULL),
  (33, 'Web Attachments Limit', 10485760, NULL, NULL),
  (34, 'application lists', 0, NULL, TIMESTAMP '2024-01-01 00:00:00'),
  (35, 'user lists', 0, NULL, TIMESTAMP '2024-01-01 00:00:00');
INSERT INTO locale VALUES (40, 'en_US', 1033), (41, 'de_DE', 1031), (42, 'fr_FR', 1036);
INSERT INTO country VALUES (43, 'USA', 1), (44, 'Germany', 0);
INSERT INTO time_zone VALUES (45, 'UTC', 'Coordinated Universal Time', 0, 0, 'UTC', NULL),
  (46, 'America/New_York', 'Eastern Time', -300, 1, 'EST', 43), (47, 'Europe/Berlin', 'Central European Time', 60, 1, 'CET', 44),
  (48, 'PST', 'Pacific Time', -480, 0, 'PST', 43);

INSERT INTO fc_string (objid, id, locale, string) VALUES
  (50, 'ERR_ADP_LOGIN_FAIL', 'en', 'Login failed.'),
  (51, 'SUP2_LOGIN_FAILED', 'en', 'Login failed: wrong user name or password.'),
  (52, 'SUP2_LICENSE_INVALID', 'en', 'You have no licence for this application.'),
  (53, 'SUP2_PRIVILEGE_INVALID', 'en', 'Your privilege class does not allow this application.'),
  (54, 'SUP2_WEB_CLFY_SESSION_TIME_OUT', 'en', 'Your session has timed out. Please log in again.'),
  (55, 'SUP2_LICENSE_ERR_LOGIN_LIMIT_EXCEEDED', 'en', 'The login limit of licence {0} is exceeded.'),
  (56, 'SUP2_LICENSE_ERR_EXPIRED', 'en', 'Licence {0} has expired.'),
  (57, 'SUP2_LICENSE_ERR_DATA_CORRUPTION_PERIOD_EXPIRED', 'en', 'The licence data is corrupt.'),
  (58, 'SUP2_LICENSE_ERR_LICENSE_DATA_CORRUPTION', 'en', 'The licence data is corrupt.'),
  (59, 'SUP2_LICENSE_INVALID_LICENSE_TYPE_NAME', 'en', 'Invalid licence type {0}.'),
  (60, 'SUP2_LICENSE_CHECKOUT_BUSY_RETRY', 'en', 'The licence server is busy. Please try again.'),
  (61, 'BOS_OPERATION_NOT_AUTHORIZED', 'en', 'You are not authorized to perform this operation.'),
  (62, 'BBO_QUERY_TIMEOUT_ERR', 'en', 'The query took too long. Please narrow it down.'),
  (63, 'ESA_GENERIC_INTERNAL_ERROR', 'en', 'An internal error occurred.'),
  (64, 'WFL_BOH_BE_ID_NOT_SET', 'en', 'The business entity id is not set.'),
  (65, 'WFL_BOH_BE_PARAM_NOT_SET', 'en', 'The business entity parameter is not set.'),
  (66, 'WFL_BOH_INVALID_BE_ID', 'en', 'There is no business entity {0}.'),
  (67, 'WFL_BOH_INACTIVE_BE', 'en', 'Business entity {0} is inactive.'),
  (68, 'WFL_BOH_INVALID_BE_PARAM', 'en', 'Business entity {1} has no parameter {0}.'),
  (69, 'WFL_BOH_INVALID_BE_PARAM_TYPE', 'en', 'Parameter {0} of business entity {1} is not of type {2}.'),
  (70, 'WFL_BOH_BE_TYPE_NOT_SET', 'en', 'The business entity type is not set.'),
  (71, 'WFL_BOH_INVALID_BE_TYPE', 'en', 'Invalid business entity type {0}.'),
  (72, 'WFL_BOH_INVALID_USER_BE', 'en', 'You are not assigned to a business entity.'),
  (73, 'WFL_BOH_INACTIVE_USER_BE', 'en', 'Your business entity is inactive.'),
  (74, 'STR_BOH_FINANCIAL_ACCOUNT', 'en', 'Financial Account'),
  (75, 'STR_BOH_BILLING_CUSTOMER', 'en', 'Billing Customer'),
  (76, 'ADM2_ERR_AUDIT_TRAIL_INVALID_ACTION', 'en', 'Invalid audit trail action {0}.'),
  (77, 'AUDIT_CASE', 'en', 'Title-title,Status-status');

INSERT INTO gbst_lst VALUES (80, 'Open', 'CASE_STATUS');
INSERT INTO gbst_elm VALUES (81, 'Open', 1, 2, 'New or reopened', 'OPEN', 80),
  (82, 'Working', 2, 0, 'Being worked on', 'WORKING', 80), (83, 'Closed', 3, 0, 'Done', 'CLOSED', 80);
INSERT INTO status_trans VALUES (84, 'OPEN', NULL, NULL, 81, 82), (85, 'CLOSED', NULL, 'com.dalvatec.isupport.CloseCaseWB', 82, 83),
  (86, 'OPEN', NULL, NULL, 83, 81);
INSERT INTO hgbst_lst VALUES (90, 'Priority', 'PRIORITY'), (91, 'Payment Method', 'PAYMENT_METHOD'), (92, 'Audit Actions', 'Audit Actions');
INSERT INTO hgbst_elm VALUES (93, 'High', 1, 'Active', 'HIGH', 90, NULL), (94, 'Medium', 2, 'Default', 'MEDIUM', 90, NULL),
  (95, 'Low', 3, 'Active', 'LOW', 90, NULL), (96, 'Invoice', 1, 'Default', 'INVOICE', 91, NULL),
  (97, 'Direct Debit', 2, 'Active', 'DIRECT_DEBIT', 91, NULL), (98, 'Cheque', 3, 'Inactive', 'CHEQUE', 91, NULL),
  (110, 'Create', 1, 'Active', 'Audit_Create', 92, NULL), (111, 'Update', 2, 'Active', 'Audit_Modify', 92, NULL),
  (112, 'Delete', 3, 'Active', 'Audit_Delete', 92, NULL);

INSERT INTO currency VALUES (120, 'US Dollar', '$', 'USD', 1, 1), (121, 'Euro', 'EUR', 'EUR', 1, 0), (122, 'Pound Sterling', 'GBP', 'GBP', 0, 0);
INSERT INTO boh_be VALUES (100, 'FA-1', 'Financial Account 1', 1, 1, 0, 0, 0, 0, 0),
  (101, 'BC-1', 'Billing Customer 1', 1, 0, 1, 0, 0, 0, 0), (102, 'BC-2', 'Billing Customer 2', 1, 0, 1, 0, 0, 0, 0);
INSERT INTO boh_rol_itm VALUES (103, 100, 101), (104, 100, 102);
INSERT INTO boh_attr VALUES (130, 'Credit Limit', 'other', 100), (131, 'Billing Currency', 'currency', 100),
  (132, 'Payment Method', 'choice list', 100), (133, 'Credit Limit', 'other', 101);
INSERT INTO boh_attr_vl VALUES (140, '5000', 1, 130, NULL, NULL), (141, NULL, 1, 131, 120, NULL), (142, NULL, 0, 131, 121, NULL),
  (143, NULL, 1, 132, NULL, 96), (144, NULL, 0, 132, NULL, 97), (145, NULL, 0, 132, NULL, 98), (146, '1000', 1, 133, NULL, NULL);

INSERT INTO audit_info VALUES (150, 0, 1, 'Title-title,Status-status', 'id_number');

INSERT INTO process VALUES (160, 'HelloScript', 1, 1, 3, 1, TIMESTAMP '2024-01-01 00:00:00');
INSERT INTO proc_diag VALUES (161, 0, '<Script name="HelloScript"/>', 160);

INSERT INTO "CASE" VALUES (170, 'C-1', 'Printer does not print', 'Open', 'High', TIMESTAMP '2024-01-02 09:00:00', 11),
  (171, 'C-2', 'Cannot log in', 'Working', 'Medium', TIMESTAMP '2024-01-03 10:30:00', 11);

INSERT INTO page_class VALUES (960, 'demo');

INSERT INTO fc_string (objid, id, locale, string) VALUES (900, 'OAB_GSL_NAME_CMCN_RESPONSE', 'en', 'Response Medium'),
  (901, 'ADM_REQUEST_CONTENT_EXCEEDS_MAX_SIZE', 'en', 'The request is larger than the limit of {0} bytes.');
INSERT INTO gbst_lst VALUES (902, 'Response Medium', 'RESPONSE_MEDIUM'), (903, 'Email', 'EMAIL'), (904, 'Phone', 'PHONE');
INSERT INTO gbst_elm VALUES (905, 'Email', 1, 2, 'Electronic mail', 'EMAIL', 902), (906, 'Phone', 2, 0, 'Telephone', 'PHONE', 902),
  (907, 'Fax', 3, 0, 'Facsimile', 'FAX', 902), (908, 'Web Mail', 1, 0, 'Mail through the web', 'WEB_MAIL', 903),
  (909, 'SMTP', 2, 0, 'Mail server', 'SMTP', 903), (910, 'Landline', 1, 0, 'Fixed line', 'LANDLINE', 904);
INSERT INTO class_map VALUES (911, 'CDOChoiceList', 'com.dalvatec.webframework.ChoiceList2XMLProcessor'),
  (912, 'CDOMediumChannelChoiceList', 'com.dalvatec.webframework.MediumChannelChoiceList2XMLProcessor'),
  (913, 'CDOColAuthorize', 'com.dalvatec.webframework.RBACDOCol2XMLProcessor'),
  (914, 'CDOBO', 'com.dalvatec.webframework.BO2XMLProcessor'), (915, 'CDOCOL', 'com.dalvatec.webframework.BO2XMLProcessor'),
  (916, 'CDOVariable', 'com.dalvatec.webframework.VAR2XMLProcessor'),
  (917, 'ViewSchema', 'com.dalvatec.webframework.ViewSchema2XMLProcessor');
INSERT INTO fc_string (objid, id, locale, string) VALUES (961, 'SUP2_HGBST_ELM_DEFAULT', 'en', 'Default');
INSERT INTO fc_string (objid, id, locale, string) VALUES
  (962, 'PM_ADMIN_ERR_COMMAND', 'en', 'Unknown process manager command {0}.'),
  (963, 'PM_AUTHORIZATION_CHECK_ERROR', 'en', 'User {0} is not authorized to run process {1}.'),
  (964, 'PM_UNEXPECTED_ERROR', 'en', 'The process failed: {0}'),
  (965, 'SUP2_FILE_OPEN_ERROR', 'en', 'The uploaded file cannot be read.'),
  (966, 'SUP2_LICENSE_ERR_TIMEOUT_LIMIT_EXCEEDED', 'en', 'The time limit of licence {0} is exceeded.'),
  (967, 'SUP2_LICENSE_FAIL_SIGNATURE_CHECK', 'en', 'The licence signature check failed.'),
  (968, 'WFL_BOH_BILLING_ENTITY_NOT_ASSOCIATED', 'en', 'The {0} is not associated with you. Select another {1}.'),
  (969, 'WFL_BOH_INACTIVE_BILLING_ENTITY', 'en', 'The {0} is inactive.'),
  (970, 'WFL_BOH_INACTIVE_CONTEXT_MARKET_BILLING_ENTITY', 'en', 'Your context market and the {0} are inactive.'),
  (971, 'WFL_BOH_NO_CONTEXT_MARKET_BILLING_ENTITY', 'en', 'There is no such {0} and you have no context market. Select a {1}.'),
  (972, 'WFL_BOH_NO_MARKET_ASSOCIATED', 'en', 'No market is associated with the billing entity.');
