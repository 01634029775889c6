/*
 * Database kinds; NativeDatabase picks its Oracle queries only for Oracle10g.
 */
package com.talrarex.database.hibernate;

public enum DatabaseVendor {
	PostgreSQL, Oracle10g, DB2, MSSQL
}
