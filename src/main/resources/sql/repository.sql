-- Repository database: users (password as SHA-1 hex), roles, memberships, access rules, system information
CREATE TABLE IF NOT EXISTS CwUsers (username VARCHAR_IGNORECASE(80) PRIMARY KEY, dn VARCHAR(1024), cn VARCHAR(80), sn VARCHAR(80), pwd VARCHAR(64));
CREATE TABLE IF NOT EXISTS CwRoles (rolename VARCHAR(30) PRIMARY KEY, description VARCHAR(2000));
CREATE TABLE IF NOT EXISTS CwMemberships (rolename VARCHAR(30), username VARCHAR_IGNORECASE(80), PRIMARY KEY (rolename, username));
CREATE TABLE IF NOT EXISTS CwACL (objname VARCHAR(80), objtype INT, actionid INT, rolename VARCHAR(30), PRIMARY KEY (objname, objtype, actionid, rolename));
CREATE TABLE IF NOT EXISTS CwSecInfo (name VARCHAR(80) PRIMARY KEY, val VARCHAR(255), description VARCHAR(255));
-- persistent monitoring: one row per collaboration and interval (columns in CollabPersistTask's order)
CREATE TABLE IF NOT EXISTS CxPersistentMonitorCollabs (StatTime TIMESTAMP, CollabName VARCHAR(80), Version VARCHAR(30), CurrentMethod BIGINT, TotalMethod BIGINT, CurrentEvent BIGINT, TotalEvent BIGINT, CurrentQueue BIGINT);
-- the administrator role and the server operations that stay granted to it
INSERT INTO CwRoles SELECT 'administrator', 'Server administrator' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CwRoles WHERE rolename = 'administrator');
MERGE INTO CwACL KEY (objname, objtype, actionid, rolename) VALUES ('InterchangeServer', 1, 1, 'administrator'), ('InterchangeServer', 1, 2, 'administrator'),
	('InterchangeServer', 1, 3, 'administrator'), ('InterchangeServer', 1, 10, 'administrator'), ('InterchangeServer', 1, 12, 'administrator');
-- first start (no users yet): the start user admin, password admin, as administrator
INSERT INTO CwMemberships SELECT 'administrator', 'admin' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CwUsers);
INSERT INTO CwUsers (username, pwd) SELECT 'admin', 'd033e22ae348aeb5660fc2140aec35850c4da997' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CwUsers)
