/*
 * Provides the SQL Server type table and banned-word list for a validator subclass. Both are
 * static and filled once, in order, when the class initializes, and each constructor call hands
 * the same objects to the inherited fields.
 */
package com.talrarex.util.reports.sqlquery.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MsSQLValidator extends _Validator{
	
	/**
	 * Shares the static map and list by reference with all other instances.
	 */
	public MsSQLValidator() {
		types = _types;
		banned = _banned;
	}
	
	private static HashMap<String, String> _types;
	/**
	 * Includes server-specific words such as DBCC, KILL, SHUTDOWN, OPENROWSET and WAITFOR. Entries
	 * are upper case.
	 */
	private static String[] _bannedArray = new String[]{
		"ADA",				"ADD",				"ADMIN",		"ALLOCATE",			"ALTER",	 
		"AT",				"AUTHORIZATION",	"BACKUP",		"BROWSE",			"CALL",	 
		"CASE",				"COMMIT",			"COMPLETION",	"CONNECT",			"CONNECTION",	 
		"CREATE",			"DBCC",				"DEALLOCATE",	"DELETE",			"DENY",	 
		"DEREF",			"DESTROY",			"DESTRUCTOR",	"DISCONNECT",		"DROP",	 
		"DUMP",				"EXEC",				"EXECUTE",		"FETCH",			"FILLFACTOR",	 
		"FREE",				"FREETEXT",			"FREETEXTTABLE","FUNCTION",			"HOLDLOCK",	 
		"IDENTITY",			"IDENTITYCOL",		"IDENTITY_INSERT","INDEX",			"INDICATOR",	 
		"INITIALIZE",		"INITIALLY",		"INOUT",		"INPUT",			"INSERT",	 
		"INTO",				"ISOLATION",		"KILL",			"LINENO",			"MODIFIES",	 
		"MODIFY",			"NEW",				"NOCHECK",		"OCTET_LENGTH",		"OF",	 
		"OFF",				"OFFSETS",			"OPENQUERY",	"OPENROWSET",		"OPERATION",	 
		"OUT",				"OUTPUT",			"PATH",			"POSTFIX",			"RECONFIGURE",	 
		"RESTORE",			"RESTRICT",			"REVOKE",		"ROLLBACK",			"ROLLUP",	 
		"ROWGUIDCOL",		"SAVEPOINT",		"SECTION",		"SET",				"SETS",	 
		"SETUSER",			"SHUTDOWN",			"SQL",			"SQLCA",		"SQLCODE",		 
		"SQLERROR",			"SQLEXCEPTION",		"SQLSTATE",		"SQLWARNING",		"TERMINATE",	 
		"TO",				"TRAILING",			"TRAN",			"TRANSACTION",		"TRIGGER",	 
		"UPDATE",			"UPDATETEXT",		"USE",			"WAITFOR",			"WRITE",	 
		"WRITETEXT"
	};
	private static ArrayList<String> _banned;
	
	static {
		// Fourteen puts produce thirteen keys, because "int" is put twice with the same value
		// "INTEGER" and the second put simply replaces the first.
		_types = new HashMap<String, String>();
		_types.put("bigint2000", "INTEGER");
		_types.put("int", "INTEGER");
		_types.put("smallint", "INTEGER");
		_types.put("tinyint", "INTEGER");
		_types.put("money", "FLOAT");
		_types.put("smallmoney", "FLOAT");
		_types.put("datetime", "DATE");
		_types.put("smalldatetime", "DATE");
		_types.put("timestamp", "DATE");
		_types.put("decimal", "FLOAT");
		_types.put("int", "INTEGER");
		_types.put("float", "FLOAT");
		_types.put("real", "FLOAT");
		// Here numeric maps to FLOAT, the same as decimal and real.
		_types.put("numeric", "FLOAT");
	}
	static {
		// Has to follow the array declaration it reads; it copies the words into an independent,
		// growable ArrayList.
		_banned = new ArrayList<String>(Arrays.asList(_bannedArray));
	}
}
