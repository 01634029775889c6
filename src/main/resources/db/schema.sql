-- PlusWorkflow schema (PostgreSQL), applied at every start by SystemUpgrader; every statement is idempotent.

-- Engine stand-in (Enhydra Shark) tables. Object ids "oid", version column "version"; times in ms since epoch.
CREATE SEQUENCE IF NOT EXISTS shark_oid_seq START WITH 1000100;
CREATE TABLE IF NOT EXISTS processstates (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, keyvalue VARCHAR(100) NOT NULL, name VARCHAR(100) NOT NULL, version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS activitystates (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, keyvalue VARCHAR(100) NOT NULL, name VARCHAR(100) NOT NULL, version INTEGER NOT NULL DEFAULT 0);
INSERT INTO processstates (oid, keyvalue, name) VALUES
 (1000000,'open.running','open.running'), (1000002,'open.not_running.not_started','open.not_running.not_started'),
 (1000004,'open.not_running.suspended','open.not_running.suspended'), (1000006,'closed.completed','closed.completed'),
 (1000008,'closed.terminated','closed.terminated'), (1000010,'closed.aborted','closed.aborted') ON CONFLICT DO NOTHING;
INSERT INTO activitystates (oid, keyvalue, name) VALUES
 (1000001,'open.running','open.running'), (1000003,'open.not_running.not_started','open.not_running.not_started'),
 (1000005,'open.not_running.suspended','open.not_running.suspended'), (1000007,'closed.completed','closed.completed'),
 (1000009,'closed.terminated','closed.terminated'), (1000011,'closed.aborted','closed.aborted') ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS xpdls (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, xpdlid VARCHAR(90) NOT NULL, xpdlversion VARCHAR(20) NOT NULL,
 xpdlcontent BYTEA, filename VARCHAR(254), xpdluploadtime BIGINT, version INTEGER NOT NULL DEFAULT 0, UNIQUE (xpdlid, xpdlversion));
CREATE TABLE IF NOT EXISTS processdefinitions (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, name VARCHAR(200) NOT NULL UNIQUE, packageid VARCHAR(90) NOT NULL,
 processdefinitionid VARCHAR(90) NOT NULL, processdefinitioncreated BIGINT, processdefinitionversion VARCHAR(20) NOT NULL,
 state INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS resourcestable (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, username VARCHAR(100) NOT NULL UNIQUE, name VARCHAR(100), version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS processes (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, id VARCHAR(100) NOT NULL UNIQUE,
 processdefinition NUMERIC(19,0) REFERENCES processdefinitions(oid), pdefname VARCHAR(200), activityrequesterid VARCHAR(100),
 activityrequesterprocessid VARCHAR(100), resourcerequesterid VARCHAR(100), state NUMERIC(19,0) REFERENCES processstates(oid),
 priority INTEGER DEFAULT 3, name VARCHAR(254), created BIGINT, started BIGINT, laststatetime BIGINT, limittime BIGINT,
 description VARCHAR(254), version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS activities (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, id VARCHAR(100) NOT NULL UNIQUE, activitysetdefinitionid VARCHAR(90),
 activitydefinitionid VARCHAR(90) NOT NULL, process NUMERIC(19,0) REFERENCES processes(oid) ON DELETE CASCADE, theresource NUMERIC(19,0),
 pdefname VARCHAR(200), processid VARCHAR(100) NOT NULL, resourceid VARCHAR(100), state NUMERIC(19,0) REFERENCES activitystates(oid),
 performer VARCHAR(254), priority INTEGER DEFAULT 3, name VARCHAR(254), activated BIGINT, accepted BIGINT, laststatetime BIGINT,
 limittime BIGINT, description VARCHAR(254), version INTEGER NOT NULL DEFAULT 0);
CREATE INDEX IF NOT EXISTS activities_processid_idx ON activities (processid);
CREATE TABLE IF NOT EXISTS assignmentstable (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, activity NUMERIC(19,0) REFERENCES activities(oid) ON DELETE CASCADE,
 theresource NUMERIC(19,0) REFERENCES resourcestable(oid), activityid VARCHAR(100), activityprocessid VARCHAR(100),
 activityprocessdefname VARCHAR(200), resourceid VARCHAR(100), isaccepted INTEGER NOT NULL DEFAULT 0, isvalid INTEGER NOT NULL DEFAULT 1,
 version INTEGER NOT NULL DEFAULT 0);
CREATE INDEX IF NOT EXISTS assignmentstable_resourceid_idx ON assignmentstable (resourceid);
CREATE TABLE IF NOT EXISTS deadlines (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, process NUMERIC(19,0) REFERENCES processes(oid) ON DELETE CASCADE,
 activity NUMERIC(19,0) REFERENCES activities(oid) ON DELETE CASCADE, cnt BIGINT, timelimit BIGINT, exceptionname VARCHAR(100),
 issynchronous INTEGER NOT NULL DEFAULT 0, isexecuted INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS processdata (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, process NUMERIC(19,0) REFERENCES processes(oid) ON DELETE CASCADE,
 variabledefinitionid VARCHAR(100) NOT NULL, variabletype INTEGER, variablevalue BYTEA, variablevaluevchar VARCHAR(4000),
 version INTEGER NOT NULL DEFAULT 0, UNIQUE (process, variabledefinitionid));
CREATE TABLE IF NOT EXISTS activitydata (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, activity NUMERIC(19,0) REFERENCES activities(oid) ON DELETE CASCADE,
 variabledefinitionid VARCHAR(100) NOT NULL, variabletype INTEGER, variablevalue BYTEA, variablevaluevchar VARCHAR(4000),
 isresult INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 0, UNIQUE (activity, variabledefinitionid));
CREATE TABLE IF NOT EXISTS usertable (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, userid VARCHAR(100) NOT NULL UNIQUE, firstname VARCHAR(50),
 lastname VARCHAR(50), passwd VARCHAR(50) NOT NULL DEFAULT '', email VARCHAR(254), version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS grouptable (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, groupid VARCHAR(100) NOT NULL UNIQUE, description VARCHAR(254),
 version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS usergrouptable (oid NUMERIC(19,0) DEFAULT nextval('shark_oid_seq') PRIMARY KEY, userid NUMERIC(19,0) NOT NULL REFERENCES usertable(oid) ON DELETE CASCADE,
 groupid NUMERIC(19,0) NOT NULL REFERENCES grouptable(oid) ON DELETE CASCADE, version INTEGER NOT NULL DEFAULT 0, UNIQUE (userid, groupid));
-- The administrator the code names ("admin"; password DEFAULT_ADMINISTRATOR_PASSWORD of Shark.conf, "enhydra", kept as
-- MiscUtilities.passwordDigest: Base64 of SHA-256).
INSERT INTO usertable (oid, userid, firstname, lastname, passwd, email) VALUES (1000050, 'admin', 'Administrator', '', 'XalXUbZqV8anb5sXrTuJ/fstu0ryJiHB/GDSxnamcgw=', NULL)
 ON CONFLICT DO NOTHING;


-- admin area: organisational structure, roles, substitutions, user settings, licence.
-- Needs the engine's usertable first (columns added below); merge after the engine DDL.

CREATE TABLE IF NOT EXISTS pm_organizationalunits (
    id BIGSERIAL PRIMARY KEY,
    organizationalunitname VARCHAR(255),
    organizationalunitsymbol VARCHAR(255),
    higherorganizationalunitid BIGINT REFERENCES pm_organizationalunits (id)
);

CREATE TABLE IF NOT EXISTS pm_positions (
    id BIGSERIAL PRIMARY KEY,
    positionname VARCHAR(255),
    positionsymbol VARCHAR(255),
    higherpositionid BIGINT REFERENCES pm_positions (id),
    organizationalunitid BIGINT REFERENCES pm_organizationalunits (id),
    userid BIGINT
);
CREATE INDEX IF NOT EXISTS pm_positions_userid_idx ON pm_positions (userid);

CREATE TABLE IF NOT EXISTS pm_roles (
    id BIGSERIAL PRIMARY KEY,
    roleid VARCHAR(255) NOT NULL,
    rolename VARCHAR(255),
    processdefid VARCHAR(255),
    packageid VARCHAR(255)
);
CREATE INDEX IF NOT EXISTS pm_roles_package_idx ON pm_roles (packageid, processdefid, roleid);

CREATE TABLE IF NOT EXISTS pm_positions_roles (
    positionid BIGINT NOT NULL REFERENCES pm_positions (id) ON DELETE CASCADE,
    roleid BIGINT NOT NULL REFERENCES pm_roles (id) ON DELETE CASCADE,
    PRIMARY KEY (positionid, roleid)
);

CREATE TABLE IF NOT EXISTS pm_substitutions (
    id BIGSERIAL PRIMARY KEY,
    substitutedid BIGINT NOT NULL,
    substituteid BIGINT NOT NULL,
    roleid BIGINT REFERENCES pm_roles (id),
    processdefid VARCHAR(255),
    startdate BIGINT,
    finishdate BIGINT
);

CREATE TABLE IF NOT EXISTS pm_user_settings (
    id BIGSERIAL PRIMARY KEY,
    username VARCHAR(255) NOT NULL,
    name VARCHAR(255) NOT NULL,
    value VARCHAR(4000),
    UNIQUE (username, name)
);

CREATE TABLE IF NOT EXISTS pm_license (
    id BIGSERIAL PRIMARY KEY,
    licensedata BYTEA,
    publickey BYTEA,
    dates BYTEA
);

-- columns of the engine's user table used by the User entity (oid, userid, firstname, lastname, email, passwd
-- come from the engine DDL)
ALTER TABLE IF EXISTS usertable ADD COLUMN IF NOT EXISTS active BOOLEAN DEFAULT TRUE;
ALTER TABLE IF EXISTS usertable ADD COLUMN IF NOT EXISTS number VARCHAR(255);


-- archive area: archive storage, document classes, files and versions (entities in com.valdador.pwfl.archive)
CREATE TABLE IF NOT EXISTS pm_devices (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_devices_id_seq;
ALTER TABLE pm_devices ADD COLUMN IF NOT EXISTS devicename VARCHAR(255);
ALTER TABLE pm_devices ADD COLUMN IF NOT EXISTS devicepath VARCHAR(1000);
CREATE TABLE IF NOT EXISTS pm_directories (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_directories_id_seq;
ALTER TABLE pm_directories ADD COLUMN IF NOT EXISTS directoryname VARCHAR(255);
ALTER TABLE pm_directories ADD COLUMN IF NOT EXISTS directorysize BIGINT;
ALTER TABLE pm_directories ADD COLUMN IF NOT EXISTS directorythreshold BIGINT;
ALTER TABLE pm_directories ADD COLUMN IF NOT EXISTS deviceid BIGINT;
ALTER TABLE pm_directories ADD COLUMN IF NOT EXISTS rootdirid BIGINT;
CREATE TABLE IF NOT EXISTS pm_docclasses (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_docclasses_id_seq;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS docclassname VARCHAR(255);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS description VARCHAR(1000);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS indexing BOOLEAN DEFAULT FALSE;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS indexpath VARCHAR(1000);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS compressing BOOLEAN DEFAULT FALSE;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS encoding BOOLEAN DEFAULT FALSE;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS cipheralgorithm VARCHAR(50);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS keylength BIGINT;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS maxfilesize BIGINT;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS expirationtype VARCHAR(50);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS expiration VARCHAR(100);
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS docclassorderid BIGINT;
ALTER TABLE pm_docclasses ADD COLUMN IF NOT EXISTS docclassdirectoryid BIGINT;
CREATE TABLE IF NOT EXISTS pm_indexes (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_indexes_id_seq;
ALTER TABLE pm_indexes ADD COLUMN IF NOT EXISTS indexname VARCHAR(255);
ALTER TABLE pm_indexes ADD COLUMN IF NOT EXISTS indextype VARCHAR(50);
ALTER TABLE pm_indexes ADD COLUMN IF NOT EXISTS indexorderid BIGINT;
ALTER TABLE pm_indexes ADD COLUMN IF NOT EXISTS docclassid BIGINT;
CREATE TABLE IF NOT EXISTS pm_actions (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_actions_id_seq;
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS docclassid BIGINT;
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS actionname VARCHAR(255);
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS actionsource VARCHAR(100);
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS actiontype VARCHAR(100);
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS actionvalue VARCHAR(1000);
ALTER TABLE pm_actions ADD COLUMN IF NOT EXISTS actionvalue2 VARCHAR(4000);
CREATE TABLE IF NOT EXISTS pm_docclassconditionprotection (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_docclassconditionprotection_id_seq;
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS docclassid BIGINT;
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS userid VARCHAR(255);
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS isgroup BOOLEAN DEFAULT FALSE;
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS condition VARCHAR(1000);
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS conditiontype VARCHAR(100);
ALTER TABLE pm_docclassconditionprotection ADD COLUMN IF NOT EXISTS protector VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_files (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_files_id_seq;
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS docclassid BIGINT;
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS filename VARCHAR(1000);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS name VARCHAR(1000);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS path VARCHAR(1000);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS filesize BIGINT;
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS description VARCHAR(2000);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS file_date TIMESTAMP;
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS uploader VARCHAR(255);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS cipheralgorithm VARCHAR(50);
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS cipherkey VARCHAR(2000);
CREATE TABLE IF NOT EXISTS pm_file_versions (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_file_versions_id_seq;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS fileid BIGINT;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS parent_fileid BIGINT;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS newest_fileid BIGINT;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS version INTEGER DEFAULT 1;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS state VARCHAR(50);
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS checkout_user VARCHAR(255);
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS checkin_user VARCHAR(255);
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS checkout_date TIMESTAMP;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS checkin_date TIMESTAMP;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS replace_date TIMESTAMP;
ALTER TABLE pm_file_versions ADD COLUMN IF NOT EXISTS version_comment VARCHAR(2000);
CREATE TABLE IF NOT EXISTS pm_links (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_links_id_seq;
ALTER TABLE pm_links ADD COLUMN IF NOT EXISTS linkname VARCHAR(255);
CREATE INDEX IF NOT EXISTS pm_files_docclassid_idx ON pm_files (docclassid);
CREATE INDEX IF NOT EXISTS pm_file_versions_fileid_idx ON pm_file_versions (fileid);
CREATE INDEX IF NOT EXISTS pm_file_versions_newest_idx ON pm_file_versions (newest_fileid);
-- audit: Audit.log() takes ids from pm_audits_id_seq and writes MDC keys (auditId, userId, auditType, auditStarted,
-- auditStopped, auditDuration, auditSuccess, auditParams) to log4j loggers AUDIT.*; a JDBC appender stores them here
CREATE SEQUENCE IF NOT EXISTS pm_audits_id_seq;
CREATE TABLE IF NOT EXISTS pm_audits (id BIGINT PRIMARY KEY);
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS userid VARCHAR(255);
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS audittype VARCHAR(100);
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS auditstarted BIGINT;
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS auditstopped BIGINT;
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS auditduration BIGINT;
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS auditsuccess BOOLEAN;
ALTER TABLE pm_audits ADD COLUMN IF NOT EXISTS auditparams TEXT;


-- area workflow: application tables of com.valdador.pwfl.workflow.*
-- (engine tables activities, processes, assignmentstable, processdefinitions, processstates, activitystates: engine area;
--  pm_delegated_activities, pm_activated_time, pm_comments - mapped also by DelegatedActivity, ActivatedTime, Comment - are in db.sql)

-- ActivityDocument: file attached to a task; process/activity = engine object ids (oid), userid = usertable oid
CREATE TABLE IF NOT EXISTS pm_activity_document (
  id BIGSERIAL PRIMARY KEY,
  process BIGINT,
  activity BIGINT,
  fileid BIGINT,
  fileversionid BIGINT,
  userid BIGINT,
  adddate TIMESTAMP,
  addedhere BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE INDEX IF NOT EXISTS pm_activity_document_process_idx ON pm_activity_document (process);
CREATE INDEX IF NOT EXISTS pm_activity_document_fileid_idx ON pm_activity_document (fileid);

-- ActivityRedirection: tasks of an inactive user go to other users / groups
CREATE TABLE IF NOT EXISTS pm_activity_redirection (
  id BIGSERIAL PRIMARY KEY,
  sourceuser BIGINT,
  processdefid VARCHAR(100),
  activitydefid VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS pm_activity_redirection_users (
  redirectionid BIGINT NOT NULL,
  userid BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS pm_activity_redirection_groups (
  redirectionid BIGINT NOT NULL,
  groupid BIGINT NOT NULL
);

-- ProcessDataService: settings per process type / task / field (e.g. EmailTemplatePathCreate)
CREATE TABLE IF NOT EXISTS pm_process_data (
  id BIGSERIAL PRIMARY KEY,
  processtypename VARCHAR(100),
  taskname VARCHAR(100),
  fieldname VARCHAR(100),
  value TEXT
);



-- area db: tables of com.talrarex.database.* entities (also pm_* tables shared with the archive and workflow
-- entities: each column is added with ADD COLUMN IF NOT EXISTS, so the order of the merged files does not matter)
CREATE TABLE IF NOT EXISTS pm_actions (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_actions_id_seq;
ALTER TABLE pm_actions
  ADD COLUMN IF NOT EXISTS docclassid BIGINT,
  ADD COLUMN IF NOT EXISTS actionname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS actionsource VARCHAR(255),
  ADD COLUMN IF NOT EXISTS actiontype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS actionvalue VARCHAR(255),
  ADD COLUMN IF NOT EXISTS actionvalue2 VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_activated_time (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_activated_time_id_seq;
ALTER TABLE pm_activated_time
  ADD COLUMN IF NOT EXISTS activityid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activatedtime TIMESTAMP;
CREATE TABLE IF NOT EXISTS pm_advance_search_variables (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_advance_search_variables_id_seq;
ALTER TABLE pm_advance_search_variables
  ADD COLUMN IF NOT EXISTS viewid BIGINT,
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS value TEXT,
  ADD COLUMN IF NOT EXISTS value2 TEXT,
  ADD COLUMN IF NOT EXISTS active VARCHAR(255),
  ADD COLUMN IF NOT EXISTS position INTEGER,
  ADD COLUMN IF NOT EXISTS sorttype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS uppercase VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_calendar_share (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_calendar_share_id_seq;
ALTER TABLE pm_calendar_share
  ADD COLUMN IF NOT EXISTS ownerid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS shareuserid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS isgroup VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_comments (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_comments_id_seq;
ALTER TABLE pm_comments
  ADD COLUMN IF NOT EXISTS processid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activityid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS userid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS comment TEXT,
  ADD COLUMN IF NOT EXISTS timestamp BIGINT;
CREATE TABLE IF NOT EXISTS pm_delegated_activities (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_delegated_activities_id_seq;
ALTER TABLE pm_delegated_activities
  ADD COLUMN IF NOT EXISTS activityid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS userid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS delegateduser VARCHAR(255),
  ADD COLUMN IF NOT EXISTS inactive BOOLEAN;
CREATE TABLE IF NOT EXISTS pm_docclasses (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_docclasses_id_seq;
ALTER TABLE pm_docclasses
  ADD COLUMN IF NOT EXISTS docclassname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS description VARCHAR(255),
  ADD COLUMN IF NOT EXISTS indexpath VARCHAR(255),
  ADD COLUMN IF NOT EXISTS indexing BOOLEAN,
  ADD COLUMN IF NOT EXISTS compressing BOOLEAN,
  ADD COLUMN IF NOT EXISTS encoding BOOLEAN,
  ADD COLUMN IF NOT EXISTS cipheralgorithm VARCHAR(255),
  ADD COLUMN IF NOT EXISTS keylength BIGINT,
  ADD COLUMN IF NOT EXISTS maxfilesize BIGINT,
  ADD COLUMN IF NOT EXISTS expirationtype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS expiration VARCHAR(255),
  ADD COLUMN IF NOT EXISTS docclassorderid BIGINT,
  ADD COLUMN IF NOT EXISTS docclassdirectoryid BIGINT;
CREATE TABLE IF NOT EXISTS pm_document_templates (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_document_templates_id_seq;
ALTER TABLE pm_document_templates
  ADD COLUMN IF NOT EXISTS templatename VARCHAR(255),
  ADD COLUMN IF NOT EXISTS templatepath TEXT,
  ADD COLUMN IF NOT EXISTS processid VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_domains (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_domains_id_seq;
ALTER TABLE pm_domains
  ADD COLUMN IF NOT EXISTS domainname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS domainspnego VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_email_notifications (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_email_notifications_id_seq;
ALTER TABLE pm_email_notifications
  ADD COLUMN IF NOT EXISTS sprocesstypename VARCHAR(255),
  ADD COLUMN IF NOT EXISTS staskname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS susername VARCHAR(255),
  ADD COLUMN IF NOT EXISTS snotificationtype VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_indexes (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_indexes_id_seq;
ALTER TABLE pm_indexes
  ADD COLUMN IF NOT EXISTS indexname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS indextype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS docclassid BIGINT,
  ADD COLUMN IF NOT EXISTS indexorderid BIGINT;
CREATE TABLE IF NOT EXISTS pm_link_connections (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_link_connections_id_seq;
ALTER TABLE pm_link_connections
  ADD COLUMN IF NOT EXISTS linkid BIGINT,
  ADD COLUMN IF NOT EXISTS linkindexid BIGINT,
  ADD COLUMN IF NOT EXISTS docclassid BIGINT,
  ADD COLUMN IF NOT EXISTS indexid BIGINT,
  ADD COLUMN IF NOT EXISTS linkconnectionname VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_link_indexes (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_link_indexes_id_seq;
ALTER TABLE pm_link_indexes
  ADD COLUMN IF NOT EXISTS linkid BIGINT,
  ADD COLUMN IF NOT EXISTS indexname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS indextype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS indexorder BIGINT;
CREATE TABLE IF NOT EXISTS pm_links (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_links_id_seq;
ALTER TABLE pm_links
  ADD COLUMN IF NOT EXISTS linkname VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_notification_defs (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_notification_defs_id_seq;
ALTER TABLE pm_notification_defs
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS conditiontype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS conditionval TEXT,
  ADD COLUMN IF NOT EXISTS subject VARCHAR(255),
  ADD COLUMN IF NOT EXISTS templatepath TEXT,
  ADD COLUMN IF NOT EXISTS recipientperformer BOOLEAN;
CREATE TABLE IF NOT EXISTS pm_notification_procact (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_notification_procact_id_seq;
ALTER TABLE pm_notification_procact
  ADD COLUMN IF NOT EXISTS notificationdefid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS processdefid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activitydefid VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_notification_recipients (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_notification_recipients_id_seq;
ALTER TABLE pm_notification_recipients
  ADD COLUMN IF NOT EXISTS notificationdefid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS recipienttype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS recipientval VARCHAR(255),
  ADD COLUMN IF NOT EXISTS recipientexcluded VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_notifications (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_notifications_id_seq;
ALTER TABLE pm_notifications
  ADD COLUMN IF NOT EXISTS processid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activityid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS notificationdefid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS recipientuserids TEXT;
CREATE TABLE IF NOT EXISTS pm_process_types (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_process_types_id_seq;
ALTER TABLE pm_process_types
  ADD COLUMN IF NOT EXISTS sprocesstypename VARCHAR(255),
  ADD COLUMN IF NOT EXISTS sprocessindecestable VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_report_list_values (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_report_list_values_id_seq;
ALTER TABLE pm_report_list_values
  ADD COLUMN IF NOT EXISTS variableid BIGINT,
  ADD COLUMN IF NOT EXISTS value TEXT;
CREATE TABLE IF NOT EXISTS pm_report_variables (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_report_variables_id_seq;
ALTER TABLE pm_report_variables
  ADD COLUMN IF NOT EXISTS reportid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS type VARCHAR(255),
  ADD COLUMN IF NOT EXISTS value TEXT;
CREATE TABLE IF NOT EXISTS pm_reports_protection (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_reports_protection_id_seq;
ALTER TABLE pm_reports_protection
  ADD COLUMN IF NOT EXISTS reportid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS shareuserid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS isgroup VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_reports (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_reports_id_seq;
ALTER TABLE pm_reports
  ADD COLUMN IF NOT EXISTS reportname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS viewid BIGINT,
  ADD COLUMN IF NOT EXISTS reporttype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS username VARCHAR(255),
  ADD COLUMN IF NOT EXISTS source VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_user_search_view_protection (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_user_search_view_protection_id_seq;
ALTER TABLE pm_user_search_view_protection
  ADD COLUMN IF NOT EXISTS viewid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS shareuserid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS isgroup VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_user_search_views (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_user_search_views_id_seq;
ALTER TABLE pm_user_search_views
  ADD COLUMN IF NOT EXISTS viewname VARCHAR(255),
  ADD COLUMN IF NOT EXISTS viewdescr VARCHAR(255),
  ADD COLUMN IF NOT EXISTS username VARCHAR(255),
  ADD COLUMN IF NOT EXISTS source VARCHAR(255),
  ADD COLUMN IF NOT EXISTS showformonresult VARCHAR(255),
  ADD COLUMN IF NOT EXISTS showsearchresultonresult VARCHAR(255),
  ADD COLUMN IF NOT EXISTS acceptmanytasks VARCHAR(255),
  ADD COLUMN IF NOT EXISTS accesslevel VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_rights (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_rights_id_seq;
ALTER TABLE pm_rights
  ADD COLUMN IF NOT EXISTS isgroup BOOLEAN,
  ADD COLUMN IF NOT EXISTS level VARCHAR(255),
  ADD COLUMN IF NOT EXISTS resourceid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS type SMALLINT;
CREATE TABLE IF NOT EXISTS pm_document_views (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_document_views_id_seq;
ALTER TABLE pm_document_views
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS proc_def_id VARCHAR(255),
  ADD COLUMN IF NOT EXISTS user_id VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_file_versions (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_file_versions_id_seq;
ALTER TABLE pm_file_versions
  ADD COLUMN IF NOT EXISTS fileid BIGINT,
  ADD COLUMN IF NOT EXISTS newest_fileid BIGINT,
  ADD COLUMN IF NOT EXISTS version INTEGER,
  ADD COLUMN IF NOT EXISTS state VARCHAR(255),
  ADD COLUMN IF NOT EXISTS checkout_user VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_files (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_files_id_seq;
ALTER TABLE pm_files
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS path VARCHAR(255),
  ADD COLUMN IF NOT EXISTS cipheralgorithm VARCHAR(255),
  ADD COLUMN IF NOT EXISTS cipherkey VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_opened_files (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_opened_files_id_seq;
ALTER TABLE pm_opened_files
  ADD COLUMN IF NOT EXISTS fileid BIGINT,
  ADD COLUMN IF NOT EXISTS username VARCHAR(255),
  ADD COLUMN IF NOT EXISTS filename VARCHAR(255),
  ADD COLUMN IF NOT EXISTS sessionid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS dateofopen TIMESTAMP;
CREATE TABLE IF NOT EXISTS pm_user_notifications (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_user_notifications_id_seq;
ALTER TABLE pm_user_notifications
  ADD COLUMN IF NOT EXISTS receiver VARCHAR(255),
  ADD COLUMN IF NOT EXISTS sender VARCHAR(255),
  ADD COLUMN IF NOT EXISTS message TEXT,
  ADD COLUMN IF NOT EXISTS failure BOOLEAN,
  ADD COLUMN IF NOT EXISTS creationdate TIMESTAMP;
CREATE TABLE IF NOT EXISTS pm_notification_configuration (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_notification_configuration_id_seq;
ALTER TABLE pm_notification_configuration
  ADD COLUMN IF NOT EXISTS processdefid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS lang VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activityend TEXT,
  ADD COLUMN IF NOT EXISTS processend TEXT,
  ADD COLUMN IF NOT EXISTS activitydeliver TEXT;
CREATE TABLE IF NOT EXISTS pm_plugin_configuration (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_plugin_configuration_id_seq;
ALTER TABLE pm_plugin_configuration
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS configuration TEXT;
CREATE TABLE IF NOT EXISTS pm_scheduled_task_categories (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_scheduled_task_categories_id_seq;
ALTER TABLE pm_scheduled_task_categories
  ADD COLUMN IF NOT EXISTS name VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_scheduled_task_history (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_scheduled_task_history_id_seq;
ALTER TABLE pm_scheduled_task_history
  ADD COLUMN IF NOT EXISTS taskid BIGINT,
  ADD COLUMN IF NOT EXISTS startdate TIMESTAMP,
  ADD COLUMN IF NOT EXISTS finishdate TIMESTAMP,
  ADD COLUMN IF NOT EXISTS success BOOLEAN,
  ADD COLUMN IF NOT EXISTS result TEXT;
CREATE TABLE IF NOT EXISTS pm_scheduled_tasks_parameters (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_scheduled_tasks_parameters_id_seq;
ALTER TABLE pm_scheduled_tasks_parameters
  ADD COLUMN IF NOT EXISTS taskid BIGINT,
  ADD COLUMN IF NOT EXISTS type VARCHAR(255),
  ADD COLUMN IF NOT EXISTS value TEXT,
  ADD COLUMN IF NOT EXISTS position INTEGER;
CREATE TABLE IF NOT EXISTS pm_scheduled_tasks (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_scheduled_tasks_id_seq;
ALTER TABLE pm_scheduled_tasks
  ADD COLUMN IF NOT EXISTS name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS description VARCHAR(255),
  ADD COLUMN IF NOT EXISTS active BOOLEAN,
  ADD COLUMN IF NOT EXISTS class_name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS method_name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS next_run TIMESTAMP,
  ADD COLUMN IF NOT EXISTS last_run TIMESTAMP,
  ADD COLUMN IF NOT EXISTS repeat_interval BIGINT,
  ADD COLUMN IF NOT EXISTS savehistory BOOLEAN,
  ADD COLUMN IF NOT EXISTS is_processing BOOLEAN,
  ADD COLUMN IF NOT EXISTS categoryid BIGINT;
CREATE TABLE IF NOT EXISTS pm_variable_distinguish (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_variable_distinguish_id_seq;
ALTER TABLE pm_variable_distinguish
  ADD COLUMN IF NOT EXISTS viewid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS variableid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS variablevalue TEXT,
  ADD COLUMN IF NOT EXISTS variablevalue2 TEXT,
  ADD COLUMN IF NOT EXISTS color VARCHAR(255),
  ADD COLUMN IF NOT EXISTS variableformat VARCHAR(255),
  ADD COLUMN IF NOT EXISTS variableviewtype VARCHAR(255),
  ADD COLUMN IF NOT EXISTS imagepath VARCHAR(255);
CREATE TABLE IF NOT EXISTS pm_activity_status (id BIGSERIAL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS pm_activity_status_id_seq;
ALTER TABLE pm_activity_status
  ADD COLUMN IF NOT EXISTS process_id VARCHAR(255),
  ADD COLUMN IF NOT EXISTS activity_id VARCHAR(255),
  ADD COLUMN IF NOT EXISTS author_user_name VARCHAR(255),
  ADD COLUMN IF NOT EXISTS create_date TIMESTAMP,
  ADD COLUMN IF NOT EXISTS status_type INTEGER,
  ADD COLUMN IF NOT EXISTS message TEXT,
  ADD COLUMN IF NOT EXISTS acceptance_time BIGINT,
  ADD COLUMN IF NOT EXISTS check_form_accept BOOLEAN,
  ADD COLUMN IF NOT EXISTS status_is_newest BOOLEAN;
-- DBManagement native SQL reads pm_files.file_date
ALTER TABLE pm_files ADD COLUMN IF NOT EXISTS file_date TIMESTAMP;
-- IndexTable.values (wartosci indeksu typu list)
CREATE TABLE IF NOT EXISTS pm_index_values (indexid BIGINT NOT NULL, position INTEGER NOT NULL, value VARCHAR(255),
  PRIMARY KEY (indexid, position));
-- VariableSetTable (klucz: proces, zadanie, zmienna)
CREATE TABLE IF NOT EXISTS pm_variable_set (process_id VARCHAR(100) NOT NULL, activity_id VARCHAR(100) NOT NULL,
  variable_id VARCHAR(100) NOT NULL, svariablevalue TEXT, PRIMARY KEY (process_id, activity_id, variable_id));
CREATE INDEX IF NOT EXISTS pm_activity_status_act_idx ON pm_activity_status (process_id, activity_id);
CREATE INDEX IF NOT EXISTS pm_rights_resource_idx ON pm_rights (resourceid, isgroup);
CREATE INDEX IF NOT EXISTS pm_scheduled_tasks_parameters_task_idx ON pm_scheduled_tasks_parameters (taskid);

-- Seed rows the code assumes:
-- ChangeUserAction: ScheduledTaskCategoryDAO.getByName("System")
INSERT INTO pm_scheduled_task_categories (name) SELECT 'System'
  WHERE NOT EXISTS (SELECT 1 FROM pm_scheduled_task_categories WHERE name = 'System');
-- NotificationConfigurationResolver.getConfiguration: a "default_configuration" row per language (empty templates:
-- no system notification is sent until an administrator sets them)
INSERT INTO pm_notification_configuration (processdefid, lang, activityend, processend, activitydeliver)
  SELECT 'default_configuration', l.lang, '', '', '' FROM (VALUES ('pl'), ('en')) AS l(lang)
  WHERE NOT EXISTS (SELECT 1 FROM pm_notification_configuration c WHERE c.processdefid = 'default_configuration' AND c.lang = l.lang);
-- Authorization.CheckRight("System", "admin", ...) == 0: the administrator holds the full "system" right
INSERT INTO pm_rights (isgroup, level, resourceid, type) SELECT false, 'system', 'admin', 0
  WHERE NOT EXISTS (SELECT 1 FROM pm_rights WHERE isgroup = false AND level = 'system' AND resourceid = 'admin');


-- form area: named data chooser queries, virtual tables

CREATE TABLE IF NOT EXISTS pm_querydatachooser (
    name varchar(255) NOT NULL PRIMARY KEY,
    query text NOT NULL
);

CREATE TABLE IF NOT EXISTS pm_vtable (
    id bigserial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS pm_vcolumn (
    id bigserial PRIMARY KEY,
    vtable_id bigint NOT NULL REFERENCES pm_vtable(id) ON DELETE CASCADE,
    name varchar(255) NOT NULL,
    UNIQUE (vtable_id, name)
);

CREATE TABLE IF NOT EXISTS pm_vrecord (
    id bigserial PRIMARY KEY,
    vtable_id bigint NOT NULL REFERENCES pm_vtable(id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS pm_vvalue (
    id bigserial PRIMARY KEY,
    vrecord_id bigint NOT NULL REFERENCES pm_vrecord(id) ON DELETE CASCADE,
    vcolumn_id bigint NOT NULL REFERENCES pm_vcolumn(id) ON DELETE CASCADE,
    value text
);


-- infra area: tables written by com.talrarex.util.locale (ProcessLocale, ActivityLocale)
CREATE TABLE IF NOT EXISTS pm_process_translation (
  processid VARCHAR(100) NOT NULL,
  language VARCHAR(10) NOT NULL,
  name VARCHAR(254),
  description VARCHAR(254)
);
CREATE INDEX IF NOT EXISTS pm_process_translation_pid_idx ON pm_process_translation (processid, language);
CREATE TABLE IF NOT EXISTS pm_activity_translation (
  packageid VARCHAR(90) NOT NULL,
  processdefid VARCHAR(90) NOT NULL,
  activitydefid VARCHAR(90) NOT NULL,
  language VARCHAR(10) NOT NULL,
  name VARCHAR(254)
);
CREATE INDEX IF NOT EXISTS pm_activity_translation_pkg_idx ON pm_activity_translation (packageid);


-- tutil area: no tables of its own.
-- Uses (created by other areas): engine tables (processes, activities, activitystates, assignmentstable,
-- usertable ...), pm_idx_<processDefId> (DBUtils.createIndecesTable), pm_idx000<docClassId> + pm_idx000<docClassId>_id_seq
-- (NativeDatabase.getCreateDocumentsClassTableQueries), pm_activated_time, pm_indexes, pm_actions, pm_domains,
-- pm_document_templates.



-- P9001 (001 util/extension/P9001, pwfl/tools): process numbers (NextProcessIdTools, entity NextProcessId)
CREATE SEQUENCE IF NOT EXISTS pm_box_next_process_id_seq;
CREATE TABLE IF NOT EXISTS pm_box_next_process_id (
    id BIGINT PRIMARY KEY DEFAULT nextval('pm_box_next_process_id_seq'),
    yearno INTEGER NOT NULL,
    orgunitsymbol VARCHAR(255),
    currentno INTEGER NOT NULL,
    processdefid VARCHAR(255)
);
-- P9001 contractors (/tools/addcontactor, AddingContractor of 001): own lists of contracts and correspondence,
-- pm_box_kontrahent = contractors known from SAP
CREATE TABLE IF NOT EXISTS pm_box_kontrahent_umowy (
    kontrahent VARCHAR(500),
    numer_kontrahenta VARCHAR(100),
    nip_kontrahenta VARCHAR(100),
    pesel VARCHAR(100),
    krs VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS pm_box_kontrahent_korespondencja (
    nazwa_nadawcy VARCHAR(500),
    adres_nadawcy VARCHAR(1000)
);
CREATE TABLE IF NOT EXISTS pm_box_kontrahent (
    kontrahent VARCHAR(500),
    numer_kontrahenta VARCHAR(100),
    nip_kontrahenta VARCHAR(100),
    adres_kontrahenta VARCHAR(1000),
    regonpesel_kontrahenta VARCHAR(100),
    krszdg_kontrahenta VARCHAR(100),
    process VARCHAR(255),
    dane_kontaktowe_kontrahenta VARCHAR(1000)
);
