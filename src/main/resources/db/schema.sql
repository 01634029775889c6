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



-- contracts and correspondence (box_umowy, box_kor_zad, box_kor_wyc): uniqueness of the number a process got
-- (ClientTools.isBarcodeIsUnique: :barcode, :processId; a row = another process with that number)
INSERT INTO pm_querydatachooser (name, query) VALUES
 ('box_unikalny_id_umowy', 'SELECT p.id FROM processes p JOIN processdata d ON d.process = p.oid WHERE p.pdefname LIKE ''box_umowy#%'' AND d.variabledefinitionid = ''identyfikator_umowy'' AND d.variablevaluevchar = :barcode AND p.id <> :processId'),
 ('box_unikalny_id_korespondencji_przychodzacej', 'SELECT p.id FROM processes p JOIN processdata d ON d.process = p.oid WHERE p.pdefname LIKE ''box_kor_zad#%'' AND d.variabledefinitionid = ''identyfikator_dokumentu'' AND d.variablevaluevchar = :barcode AND p.id <> :processId'),
 ('box_unikalny_id_korespondencji_wychodzacej', 'SELECT p.id FROM processes p JOIN processdata d ON d.process = p.oid WHERE p.pdefname LIKE ''box_kor_wyc#%'' AND d.variabledefinitionid = ''identyfikator'' AND d.variablevaluevchar = :barcode AND p.id <> :processId')
ON CONFLICT DO NOTHING;

-- invoice flow (package proc_ob_fakt): document number sequence, the virtual tables the named queries read (their rows
-- are the client's data), the named queries "POF - ..." (internal tables; the IFS ones read the IFS stand-in's schema ifsapp)
CREATE SEQUENCE IF NOT EXISTS pm_proces_obiegu_faktur_numer_dokumentu;
INSERT INTO pm_vtable (name) VALUES ('pof_katalog'), ('pof_akceptujacy'), ('pof_mpk'), ('pof_projekt') ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('katalog'), ('firma_ifs'), ('departament'), ('miejsce_skanowania')) c(name) WHERE t.name = 'pof_katalog' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('rodzaj_dokumentu'), ('departament'), ('mpk'), ('poziom'), ('kwota_od'), ('kwota_do'), ('akceptujacy')) c(name) WHERE t.name = 'pof_akceptujacy' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('departament'), ('oddzial'), ('dzial'), ('wydzial'), ('mpk'), ('poziom_1'), ('poziom_2'), ('uzytkownik')) c(name) WHERE t.name = 'pof_mpk' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('departament'), ('mpk'), ('projekt')) c(name) WHERE t.name = 'pof_projekt' ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KATALOG', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'katalog') AS katalog, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'miejsce_skanowania') AS miejsce_skanowania FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_katalog' GROUP BY r.id) SELECT firma_ifs, departament, miejsce_skanowania FROM t WHERE katalog = :katalog$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - UNIKALNY NUMER DOKUMENTU', $q$SELECT p.id AS process_id FROM processes p JOIN processdata d ON d.process = p.oid AND d.variabledefinitionid = 'numer_dokumentu' AND d.variablevaluevchar = :numer_dokumentu WHERE p.pdefname LIKE 'proc_ob_fakt#%#proc_ob_fak' AND p.id <> :process_id$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - UNIKALNY NR FAKTURY', $q$SELECT p.id AS process_id FROM processes p JOIN processdata f ON f.process = p.oid AND f.variabledefinitionid = 'firma_ifs' AND f.variablevaluevchar = :firma_ifs JOIN processdata s ON s.process = p.oid AND s.variabledefinitionid = 'id_dostawcy' AND s.variablevaluevchar = :id_dostawcy JOIN processdata n ON n.process = p.oid AND n.variabledefinitionid = 'nr_faktury' AND n.variablevaluevchar = :nr_faktury WHERE p.pdefname LIKE 'proc_ob_fakt#%#proc_ob_fak' AND p.id <> :process_id$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - AKCEPTUJĄCY', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom') AS poziom, max(v.value) FILTER (WHERE c.name = 'kwota_od') AS kwota_od, max(v.value) FILTER (WHERE c.name = 'kwota_do') AS kwota_do, max(v.value) FILTER (WHERE c.name = 'akceptujacy') AS akceptujacy FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_akceptujacy' GROUP BY r.id) SELECT DISTINCT akceptujacy FROM t WHERE rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND departament IN (:departament, '*') AND (mpk IN (:mpk, '*') OR :mpk = '*') AND poziom = :poziom AND CAST(:wartosc_netto AS numeric) BETWEEN CAST(kwota_od AS numeric) AND CAST(kwota_do AS numeric) AND lower(akceptujacy) LIKE :filtr ORDER BY akceptujacy OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - AKCEPTUJĄCY (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom') AS poziom, max(v.value) FILTER (WHERE c.name = 'kwota_od') AS kwota_od, max(v.value) FILTER (WHERE c.name = 'kwota_do') AS kwota_do, max(v.value) FILTER (WHERE c.name = 'akceptujacy') AS akceptujacy FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_akceptujacy' GROUP BY r.id) SELECT count(DISTINCT akceptujacy) AS count FROM t WHERE rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND departament IN (:departament, '*') AND (mpk IN (:mpk, '*') OR :mpk = '*') AND poziom = :poziom AND CAST(:wartosc_netto AS numeric) BETWEEN CAST(kwota_od AS numeric) AND CAST(kwota_do AS numeric) AND lower(akceptujacy) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DOMYŚLNE MPK', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT oddzial, dzial, wydzial, mpk AS domyslny_mpk, departament, CAST(poziom_1 AS integer) AS poziom_1, CAST(poziom_2 AS integer) AS poziom_2 FROM t WHERE firma_ifs = :firma_ifs AND uzytkownik = :uzytkownik$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - MPK PO ODDZIAŁ, DZIAŁ, WYDZIAŁ', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT mpk, departament, CAST(poziom_1 AS integer) AS poziom_1, CAST(poziom_2 AS integer) AS poziom_2 FROM t WHERE firma_ifs = :firma_ifs AND oddzial = :oddzial AND dzial = :dzial AND wydzial = :wydzial$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PROJEKT', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'projekt') AS projekt FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_projekt' GROUP BY r.id) SELECT DISTINCT projekt FROM t WHERE departament = :departament AND mpk = :mpk AND lower(projekt) LIKE :filtr ORDER BY projekt OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PROJEKT (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'projekt') AS projekt FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_projekt' GROUP BY r.id) SELECT count(DISTINCT projekt) AS count FROM t WHERE departament = :departament AND mpk = :mpk AND lower(projekt) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PROJEKT WERYFIKACJA CZY ISTNIEJE', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'projekt') AS projekt FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_projekt' GROUP BY r.id) SELECT projekt FROM t WHERE departament = :departament AND mpk = :mpk AND projekt = :projekt$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - NIP WERYFIKACJA CZY ISTNIEJE', $q$SELECT vat_no AS "NIP", supplier_id AS "ID_DOSTAWCY", name AS "DOSTAWCA", country AS "KRAJ", city AS "MIASTO", concat_ws(' ', address1, address2, zip_code) AS "ADRES_DOSTAWCY", pay_term_id AS "WARUNEK_PLATNOSCI", authorize_id AS "ID_AUTORYZATORA" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND lower(replace(vat_no, '-', '')) = :nip$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WALUTA', $q$SELECT DISTINCT ON (currency_code) currency_code AS "WALUTA", currency_code AS "OPIS", currency_rate AS "KURS" FROM ifsapp.currency_rate WHERE company = :firma_ifs AND lower(currency_code) LIKE :filtr AND valid_from <= coalesce(CAST(NULLIF(:data_wystawienia_faktury, '') AS date), current_date) ORDER BY currency_code, valid_from DESC OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WALUTA (COUNT)', $q$SELECT count(DISTINCT currency_code) AS "COUNT" FROM ifsapp.currency_rate WHERE company = :firma_ifs AND lower(currency_code) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KURS', $q$SELECT currency_rate AS "KURS" FROM ifsapp.currency_rate WHERE company = :firma_ifs AND currency_code = :waluta AND valid_from <= CAST(:data_wystawienia_faktury AS date) ORDER BY valid_from DESC LIMIT 1$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_vtable (name) VALUES ('pof_rodzaj_faktury'), ('pof_typ_faktury'), ('pof_osoba_merytoryczna'), ('pof_konto'), ('pof_metoda_platnosci') ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('departament'), ('oddzial'), ('dzial'), ('wydzial'), ('mpk'), ('poziom_1'), ('poziom_2'), ('uzytkownik'), ('wlasciciel_linii')) c(name) WHERE t.name = 'pof_mpk' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('rodzaj_faktury'), ('kod_dek_wst'), ('login_om')) c(name) WHERE t.name = 'pof_rodzaj_faktury' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('departament'), ('typ_faktury'), ('nazwa'), ('seria_faktury')) c(name) WHERE t.name = 'pof_typ_faktury' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('departament'), ('rodzaj_dokumentu'), ('osoba_merytoryczna_login')) c(name) WHERE t.name = 'pof_osoba_merytoryczna' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('mpk'), ('rodzaj_dokumentu'), ('konto'), ('nazwa_konta')) c(name) WHERE t.name = 'pof_konto' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('metoda_platnosci'), ('opis')) c(name) WHERE t.name = 'pof_metoda_platnosci' ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DEPARTAMENT', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT departament, firma_ifs FROM t WHERE lower(departament) LIKE :filtr ORDER BY departament OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DEPARTAMENT (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT departament, firma_ifs FROM t WHERE lower(departament) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - FIRMA IFS', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT firma_ifs AS firam_ifs FROM t WHERE lower(firma_ifs) LIKE :filtr ORDER BY firam_ifs OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - FIRMA IFS (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT firma_ifs AS firam_ifs FROM t WHERE lower(firma_ifs) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ODDZIAŁ', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT oddzial FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(oddzial) LIKE :filtr ORDER BY oddzial OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ODDZIAŁ (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT oddzial FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(oddzial) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DZIAŁ', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT dzial FROM t WHERE firma_ifs = :firma_ifs AND oddzial = :oddzial AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(dzial) LIKE :filtr ORDER BY dzial OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DZIAŁ (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT dzial FROM t WHERE firma_ifs = :firma_ifs AND oddzial = :oddzial AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(dzial) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WYDZIAŁ', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT wydzial FROM t WHERE firma_ifs = :firma_ifs AND oddzial = :oddzial AND dzial = :dzial AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(wydzial) LIKE :filtr ORDER BY wydzial OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WYDZIAŁ (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT wydzial FROM t WHERE firma_ifs = :firma_ifs AND oddzial = :oddzial AND dzial = :dzial AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(wydzial) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - MPK', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT mpk, departament, oddzial, dzial, wydzial, poziom_1, poziom_2 FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(mpk) LIKE :filtr ORDER BY mpk OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - MPK (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT mpk, departament, oddzial, dzial, wydzial, poziom_1, poziom_2 FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:wlasciciel_linii, '') = '' OR wlasciciel_linii IS NULL OR wlasciciel_linii = :wlasciciel_linii) AND lower(mpk) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WŁAŚCICIEL LINII', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT DISTINCT wlasciciel_linii, (SELECT u.firstname || ' ' || u.lastname FROM usertable u WHERE u.userid = t.wlasciciel_linii) AS fullname FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:mpk, '') = '' OR mpk = :mpk) AND wlasciciel_linii IS NOT NULL AND lower(wlasciciel_linii) LIKE :filtr ORDER BY wlasciciel_linii OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WŁAŚCICIEL LINII (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'oddzial') AS oddzial, max(v.value) FILTER (WHERE c.name = 'dzial') AS dzial, max(v.value) FILTER (WHERE c.name = 'wydzial') AS wydzial, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'poziom_1') AS poziom_1, max(v.value) FILTER (WHERE c.name = 'poziom_2') AS poziom_2, max(v.value) FILTER (WHERE c.name = 'uzytkownik') AS uzytkownik, max(v.value) FILTER (WHERE c.name = 'wlasciciel_linii') AS wlasciciel_linii FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_mpk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT wlasciciel_linii, (SELECT u.firstname || ' ' || u.lastname FROM usertable u WHERE u.userid = t.wlasciciel_linii) AS fullname FROM t WHERE firma_ifs = :firma_ifs AND (coalesce(:mpk, '') = '' OR mpk = :mpk) AND wlasciciel_linii IS NOT NULL AND lower(wlasciciel_linii) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ FAKTURY', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dek_wst') AS kod_dek_wst, max(v.value) FILTER (WHERE c.name = 'login_om') AS login_om FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj_faktury' GROUP BY r.id) SELECT DISTINCT rodzaj_faktury, kod_dek_wst FROM t WHERE firma_ifs = :firma_ifs AND lower(rodzaj_faktury) LIKE :filtr ORDER BY rodzaj_faktury OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ FAKTURY (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dek_wst') AS kod_dek_wst, max(v.value) FILTER (WHERE c.name = 'login_om') AS login_om FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj_faktury' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT rodzaj_faktury, kod_dek_wst FROM t WHERE firma_ifs = :firma_ifs AND lower(rodzaj_faktury) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ FAKTURY - OM', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dek_wst') AS kod_dek_wst, max(v.value) FILTER (WHERE c.name = 'login_om') AS login_om FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj_faktury' GROUP BY r.id) SELECT DISTINCT rodzaj_faktury, kod_dek_wst FROM t WHERE firma_ifs = :firma_ifs AND login_om IN (:login_om, '*') AND lower(rodzaj_faktury) LIKE :filtr ORDER BY rodzaj_faktury OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ FAKTURY - OM (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dek_wst') AS kod_dek_wst, max(v.value) FILTER (WHERE c.name = 'login_om') AS login_om FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj_faktury' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT rodzaj_faktury, kod_dek_wst FROM t WHERE firma_ifs = :firma_ifs AND login_om IN (:login_om, '*') AND lower(rodzaj_faktury) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TYP FAKTURY', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'typ_faktury') AS typ_faktury, max(v.value) FILTER (WHERE c.name = 'nazwa') AS nazwa, max(v.value) FILTER (WHERE c.name = 'seria_faktury') AS seria_faktury FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_faktury' GROUP BY r.id) SELECT DISTINCT typ_faktury AS typ_faktury1, nazwa, typ_faktury AS typ_faktury2 FROM t WHERE departament = :departament AND lower(typ_faktury || ' ' || coalesce(nazwa, '')) LIKE :filtr ORDER BY typ_faktury1 OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TYP FAKTURY (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'typ_faktury') AS typ_faktury, max(v.value) FILTER (WHERE c.name = 'nazwa') AS nazwa, max(v.value) FILTER (WHERE c.name = 'seria_faktury') AS seria_faktury FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_faktury' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT typ_faktury AS typ_faktury1, nazwa, typ_faktury AS typ_faktury2 FROM t WHERE departament = :departament AND lower(typ_faktury || ' ' || coalesce(nazwa, '')) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - SERIA FAKTURY', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'typ_faktury') AS typ_faktury, max(v.value) FILTER (WHERE c.name = 'nazwa') AS nazwa, max(v.value) FILTER (WHERE c.name = 'seria_faktury') AS seria_faktury FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_faktury' GROUP BY r.id) SELECT DISTINCT seria_faktury, seria_faktury AS seria_faktury2 FROM t WHERE departament = :departament AND typ_faktury = :typ_faktury AND lower(seria_faktury) LIKE :filtr ORDER BY seria_faktury OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - SERIA FAKTURY (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'typ_faktury') AS typ_faktury, max(v.value) FILTER (WHERE c.name = 'nazwa') AS nazwa, max(v.value) FILTER (WHERE c.name = 'seria_faktury') AS seria_faktury FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_faktury' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT seria_faktury, seria_faktury AS seria_faktury2 FROM t WHERE departament = :departament AND typ_faktury = :typ_faktury AND lower(seria_faktury) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - OSOBA MERYTORYCZNA', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'osoba_merytoryczna_login') AS osoba_merytoryczna_login FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_osoba_merytoryczna' GROUP BY r.id) SELECT DISTINCT (SELECT u.firstname || ' ' || u.lastname FROM usertable u WHERE u.userid = t.osoba_merytoryczna_login) AS osoba_merytoryczna, osoba_merytoryczna_login FROM t WHERE departament IN (:departament, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND lower(osoba_merytoryczna_login) LIKE :filtr ORDER BY osoba_merytoryczna_login OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - OSOBA MERYTORYCZNA (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'osoba_merytoryczna_login') AS osoba_merytoryczna_login FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_osoba_merytoryczna' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT (SELECT u.firstname || ' ' || u.lastname FROM usertable u WHERE u.userid = t.osoba_merytoryczna_login) AS osoba_merytoryczna, osoba_merytoryczna_login FROM t WHERE departament IN (:departament, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND lower(osoba_merytoryczna_login) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KONTO', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'konto') AS konto, max(v.value) FILTER (WHERE c.name = 'nazwa_konta') AS nazwa_konta FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_konto' GROUP BY r.id) SELECT DISTINCT konto, nazwa_konta FROM t WHERE firma_ifs = :firma_ifs AND mpk IN (:mpk, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND lower(konto || ' ' || coalesce(nazwa_konta, '')) LIKE :filtr ORDER BY konto OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KONTO (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'konto') AS konto, max(v.value) FILTER (WHERE c.name = 'nazwa_konta') AS nazwa_konta FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_konto' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT konto, nazwa_konta FROM t WHERE firma_ifs = :firma_ifs AND mpk IN (:mpk, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND lower(konto || ' ' || coalesce(nazwa_konta, '')) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - METODA PŁATNOŚCI', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'metoda_platnosci') AS metoda_platnosci, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_metoda_platnosci' GROUP BY r.id) SELECT DISTINCT metoda_platnosci, opis FROM t WHERE metoda_platnosci <> coalesce(:exclude, '') AND lower(metoda_platnosci) LIKE :filtr ORDER BY metoda_platnosci OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - METODA PŁATNOŚCI (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'metoda_platnosci') AS metoda_platnosci, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_metoda_platnosci' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT metoda_platnosci, opis FROM t WHERE metoda_platnosci <> coalesce(:exclude, '') AND lower(metoda_platnosci) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - GRUPA', $q$SELECT code_part_value AS "GRUPA", description AS "OPIS" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'G' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr) ORDER BY code_part_value OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - GRUPA (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'G' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TECHNICZNY', $q$SELECT code_part_value AS "TECHNICZNY", description AS "OPIS" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'F' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr) ORDER BY code_part_value OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TECHNICZNY (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'F' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - OBIEKT', $q$SELECT code_part_value AS "OBIEKT", description AS "OPIS" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'E' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr) ORDER BY code_part_value OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - OBIEKT (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.accounting_code_part_value WHERE company = :firma_ifs AND code_part = 'E' AND (lower(code_part_value) LIKE :filtr OR lower(coalesce(description, '')) LIKE :filtr)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WARUNEK PŁATNOŚCI', $q$SELECT pay_term_id AS "WARUNEK_PLATNOSCI", description AS "OPIS" FROM ifsapp.payment_term WHERE company = :firma_ifs AND lower(pay_term_id || ' ' || coalesce(description, '')) LIKE :filtr ORDER BY pay_term_id OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - WARUNEK PŁATNOŚCI (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.payment_term WHERE company = :firma_ifs AND lower(pay_term_id || ' ' || coalesce(description, '')) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ID TYPU DOSTAWY', $q$SELECT delivery_type_id AS "ID_TYPU_DOSTAWY", description AS "OPIS", percent AS "PROCENT" FROM ifsapp.delivery_type WHERE company = :firma_ifs AND lower(delivery_type_id || ' ' || coalesce(description, '')) LIKE :filtr ORDER BY delivery_type_id OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ID TYPU DOSTAWY (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.delivery_type WHERE company = :firma_ifs AND lower(delivery_type_id || ' ' || coalesce(description, '')) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KOD PODATKU VAT', $q$SELECT fee_code AS "KOD_PODATKU_VAT", description AS "OPIS", fee_rate AS "PODATEK_PROCENT", deductible AS "POD_DO_ODL" FROM ifsapp.statutory_fee WHERE company = :firma_ifs AND lower(fee_code || ' ' || coalesce(description, '')) LIKE :filtr ORDER BY fee_code OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KOD PODATKU VAT (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.statutory_fee WHERE company = :firma_ifs AND lower(fee_code || ' ' || coalesce(description, '')) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - FAKTURA PIERWOTNA', $q$SELECT invoice_no AS "FAKTURA_PIERWOTNA" FROM ifsapp.man_supp_invoice WHERE company = :firma_ifs AND identity = :id_dostawcy AND lower(invoice_no) LIKE :filtr ORDER BY invoice_no OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - FAKTURA PIERWOTNA (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.man_supp_invoice WHERE company = :firma_ifs AND identity = :id_dostawcy AND lower(invoice_no) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - NIP', $q$SELECT vat_no AS "NIP", supplier_id AS "ID_DOSTAWCY", name AS "DOSTAWCA", country AS "KRAJ", city AS "MIASTO", concat_ws(' ', address1, address2, zip_code) AS "ADRES_DOSTAWCY", pay_term_id AS "WARUNEK_PLATNOSCI", authorize_id AS "ID_AUTORYZATORA" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND (lower(coalesce(vat_no, '')) LIKE :filtr OR lower(name) LIKE :filtr) ORDER BY supplier_id OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - NIP (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND (lower(coalesce(vat_no, '')) LIKE :filtr OR lower(name) LIKE :filtr)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_vtable (name) VALUES ('pof_kod_dekretacji'), ('pof_typ_pk'), ('pof_rodzaj'), ('pof_podatek_waluta'), ('pof_domyslne_konto') ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('rodzaj_faktury'), ('kod_dekretacji_wstepnej'), ('opis')) c(name) WHERE t.name = 'pof_kod_dekretacji' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('typ_pk'), ('opis')) c(name) WHERE t.name = 'pof_typ_pk' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('departament'), ('rodzaj_dokumentu'), ('mpk'), ('rodzaj'), ('rodzaj_opis')) c(name) WHERE t.name = 'pof_rodzaj' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('firma_ifs'), ('podatek_waluta'), ('opis')) c(name) WHERE t.name = 'pof_podatek_waluta' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('departament'), ('mpk'), ('projekt'), ('lp_dzialania')) c(name) WHERE t.name = 'pof_projekt' ON CONFLICT DO NOTHING;
INSERT INTO pm_vcolumn (vtable_id, name) SELECT t.id, c.name FROM pm_vtable t, (VALUES ('departament'), ('mpk'), ('rodzaj_dokumentu'), ('domyslne_konto')) c(name) WHERE t.name = 'pof_domyslne_konto' ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KOD DEKRETACJI WSTĘPNEJ', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dekretacji_wstepnej') AS kod_dekretacji_wstepnej, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_kod_dekretacji' GROUP BY r.id) SELECT DISTINCT kod_dekretacji_wstepnej, opis FROM t WHERE firma_ifs = :firma_ifs AND rodzaj_faktury IN (:rodzaj_faktury, '*') AND lower(kod_dekretacji_wstepnej || ' ' || coalesce(opis, '')) LIKE :filtr ORDER BY kod_dekretacji_wstepnej OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KOD DEKRETACJI WSTĘPNEJ (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'rodzaj_faktury') AS rodzaj_faktury, max(v.value) FILTER (WHERE c.name = 'kod_dekretacji_wstepnej') AS kod_dekretacji_wstepnej, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_kod_dekretacji' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT kod_dekretacji_wstepnej, opis FROM t WHERE firma_ifs = :firma_ifs AND rodzaj_faktury IN (:rodzaj_faktury, '*') AND lower(kod_dekretacji_wstepnej || ' ' || coalesce(opis, '')) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TYP PK', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'typ_pk') AS typ_pk, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_pk' GROUP BY r.id) SELECT DISTINCT typ_pk, opis FROM t WHERE firma_ifs = :firma_ifs AND lower(typ_pk || ' ' || coalesce(opis, '')) LIKE :filtr ORDER BY typ_pk OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - TYP PK (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'typ_pk') AS typ_pk, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_typ_pk' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT typ_pk, opis FROM t WHERE firma_ifs = :firma_ifs AND lower(typ_pk || ' ' || coalesce(opis, '')) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ OPIS', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'rodzaj') AS rodzaj, max(v.value) FILTER (WHERE c.name = 'rodzaj_opis') AS rodzaj_opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj' GROUP BY r.id) SELECT DISTINCT rodzaj_opis, rodzaj FROM t WHERE firma_ifs = :firma_ifs AND departament IN (:departament, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND mpk IN (:mpk, '*') AND lower(rodzaj_opis) LIKE :filtr ORDER BY rodzaj_opis OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - RODZAJ OPIS (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'rodzaj') AS rodzaj, max(v.value) FILTER (WHERE c.name = 'rodzaj_opis') AS rodzaj_opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_rodzaj' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT rodzaj_opis, rodzaj FROM t WHERE firma_ifs = :firma_ifs AND departament IN (:departament, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') AND mpk IN (:mpk, '*') AND lower(rodzaj_opis) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PODATEK/WALUTA', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'podatek_waluta') AS podatek_waluta, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_podatek_waluta' GROUP BY r.id) SELECT DISTINCT podatek_waluta, opis FROM t WHERE firma_ifs = :firma_ifs AND lower(podatek_waluta || ' ' || coalesce(opis, '')) LIKE :filtr ORDER BY podatek_waluta OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PODATEK/WALUTA (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'firma_ifs') AS firma_ifs, max(v.value) FILTER (WHERE c.name = 'podatek_waluta') AS podatek_waluta, max(v.value) FILTER (WHERE c.name = 'opis') AS opis FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_podatek_waluta' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT podatek_waluta, opis FROM t WHERE firma_ifs = :firma_ifs AND lower(podatek_waluta || ' ' || coalesce(opis, '')) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - LP DZIAŁANIA', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'projekt') AS projekt, max(v.value) FILTER (WHERE c.name = 'lp_dzialania') AS lp_dzialania FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_projekt' GROUP BY r.id) SELECT DISTINCT lp_dzialania FROM t WHERE departament = :departament AND mpk = :mpk AND projekt = :projekt AND lp_dzialania IS NOT NULL AND lower(lp_dzialania) LIKE :filtr ORDER BY lp_dzialania OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - LP DZIAŁANIA (COUNT)', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'projekt') AS projekt, max(v.value) FILTER (WHERE c.name = 'lp_dzialania') AS lp_dzialania FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_projekt' GROUP BY r.id) SELECT count(*) AS count FROM (SELECT DISTINCT lp_dzialania FROM t WHERE departament = :departament AND mpk = :mpk AND projekt = :projekt AND lp_dzialania IS NOT NULL AND lower(lp_dzialania) LIKE :filtr) d$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DOMYSLNE KONTO', $q$WITH t AS (SELECT r.id, max(v.value) FILTER (WHERE c.name = 'departament') AS departament, max(v.value) FILTER (WHERE c.name = 'mpk') AS mpk, max(v.value) FILTER (WHERE c.name = 'rodzaj_dokumentu') AS rodzaj_dokumentu, max(v.value) FILTER (WHERE c.name = 'domyslne_konto') AS domyslne_konto FROM pm_vrecord r JOIN pm_vtable vt ON vt.id = r.vtable_id JOIN pm_vvalue v ON v.vrecord_id = r.id JOIN pm_vcolumn c ON c.id = v.vcolumn_id WHERE vt.name = 'pof_domyslne_konto' GROUP BY r.id) SELECT domyslne_konto FROM t WHERE departament = :departament AND mpk IN (:mpk, '*') AND rodzaj_dokumentu IN (:rodzaj_dokumentu, '*') ORDER BY mpk = '*', rodzaj_dokumentu = '*' LIMIT 1$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ID TYPU DOCHODU', $q$SELECT irs1099_type_id AS "ID_TYPU_DOCHODU", description AS "OPIS", percent AS "PROCENT" FROM ifsapp.irs1099_type WHERE company = :firma_ifs AND fee_code = :kod_podatku AND lower(irs1099_type_id || ' ' || coalesce(description, '')) LIKE :filtr ORDER BY irs1099_type_id OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - ID TYPU DOCHODU (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.irs1099_type WHERE company = :firma_ifs AND fee_code = :kod_podatku AND lower(irs1099_type_id || ' ' || coalesce(description, '')) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PODATEK %', $q$SELECT DISTINCT fee_rate AS "PODATEK_PROCENT" FROM ifsapp.statutory_fee WHERE company = :firma_ifs AND CAST(fee_rate AS text) LIKE :filtr ORDER BY "PODATEK_PROCENT" OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - PODATEK % (COUNT)', $q$SELECT count(DISTINCT fee_rate) AS "COUNT" FROM ifsapp.statutory_fee WHERE company = :firma_ifs AND CAST(fee_rate AS text) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KRAJ DOST JEDN', $q$SELECT DISTINCT country AS "KRAJ" FROM ifsapp.supplier_info WHERE country IS NOT NULL AND lower(country) LIKE :filtr ORDER BY "KRAJ" OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KRAJ DOST JEDN (COUNT)', $q$SELECT count(DISTINCT country) AS "COUNT" FROM ifsapp.supplier_info WHERE country IS NOT NULL AND lower(country) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - METODA PŁATNOŚCI DOST JEDN', $q$SELECT DISTINCT way_id AS "METODA_PLATNOSCI" FROM ifsapp.payment_address WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND lower(way_id) LIKE :filtr ORDER BY "METODA_PLATNOSCI" OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - METODA PŁATNOŚCI DOST JEDN (COUNT)', $q$SELECT count(DISTINCT way_id) AS "COUNT" FROM ifsapp.payment_address WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND lower(way_id) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KONTO BANKOWE DOST JEDN', $q$SELECT DISTINCT account AS "KONTO_BANKOWE" FROM ifsapp.payment_address WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND way_id = :metoda_platnosci_jedn AND lower(coalesce(account, '')) LIKE :filtr ORDER BY "KONTO_BANKOWE" OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - KONTO BANKOWE DOST JEDN (COUNT)', $q$SELECT count(DISTINCT account) AS "COUNT" FROM ifsapp.payment_address WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND way_id = :metoda_platnosci_jedn AND lower(coalesce(account, '')) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DOSTAWCA JEDN.', $q$SELECT name AS "NAZWA_DOSTAWCY_JEDN", supplier_id AS "ID_DOSTAWCY_JEDN", vat_no AS "NIP_JEDN", country AS "KRAJ_JEDN", city AS "MIASTO_JEDN", zip_code AS "KOD_POCZTOWY_JEDN", address1 AS "ADRES_DOSTAWCY1_JEDN", concat_ws(' ', address1, address2, zip_code, city) AS "ADRES_POLACZONY", address2 AS "ADRES_DOSTAWCY2_JEDN" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND lower(name) LIKE :filtr ORDER BY supplier_id OFFSET greatest(:first_item - 1, 0) LIMIT :last_item - greatest(:first_item - 1, 0)$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - DOSTAWCA JEDN. (COUNT)', $q$SELECT count(*) AS "COUNT" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND supplier_id = :id_dostawcy AND lower(name) LIKE :filtr$q$) ON CONFLICT DO NOTHING;
INSERT INTO pm_querydatachooser (name, query) VALUES ('POF - POBRANIE DANYCH PO ID DOSTAWCY', $q$SELECT vat_no AS "NIP", supplier_id AS "ID_DOSTAWCY", name AS "DOSTAWCA", country AS "KRAJ", city AS "MIASTO", concat_ws(' ', address1, address2, zip_code) AS "ADRES_DOSTAWCY", pay_term_id AS "WARUNEK_PLATNOSCI", authorize_id AS "ID_AUTORYZATORA" FROM ifsapp.supplier_info WHERE company = :firma_ifs AND lower(supplier_id) = :id_dostawcy$q$) ON CONFLICT DO NOTHING;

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
