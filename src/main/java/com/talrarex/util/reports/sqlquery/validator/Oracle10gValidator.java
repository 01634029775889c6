/*
 * Supplies an Oracle-targeted validator subclass with a type table and a banned-word list. Both
 * are static, built once when the class initializes, with the array first, then the map block,
 * then the list copy. Each instance receives the same two objects through its inherited types and
 * banned fields.
 */
package com.talrarex.util.reports.sqlquery.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Oracle10gValidator extends _Validator {
	
	/**
	 * Stores references only, so all instances share one map and one list.
	 */
	public Oracle10gValidator() {
		types = _types;
		banned = _banned;
	}
	
	private static HashMap<String, String> _types;
	
	/**
	 * Differs from the PostgreSQL list by including ASENSITIVE, ASSIGNMENT, CARDINALITY, COST,
	 * FULL, VOLATILE and UNCOMMITTED, and by omitting CACHE and CATALOG. Matching against these
	 * upper-case words is exact and case-sensitive.
	 */
	private static String[] _bannedArray = new String[]{
			"A",					"ABORT",				"ACCESS",	 
			"ADA",					"ADD",					"ADMIN",	 
			"ALLOCATE",				"ALTER",				"ANALYSE",	 
			"ANALYZE",				"ASENSITIVE",			"ASSIGNMENT",	 
			"AUTHORIZATION",		"C",					"CALL",	 
			"CALLED",				"CARDINALITY",			"CLASS_ORIGIN",	 
			"COMMAND_FUNCTION",		"COMMAND_FUNCTION_CODE","COMMENT",	 
			"COMMIT",				"CONNECT",				"CONNECTION",	 
			"CONNECTION_NAME",		"CONVERSION",			"CONVERT",	 
			"COST",					"CREATE",				"CREATEDB",	 
			"CREATEROLE",			"CREATEUSER",			"CURRENT_DEFAULT_TRANSFORM_GROUP",	 
			"CURRENT_TRANSFORM_GROUP_FOR_TYPE","DATABASE",	"DEALLOCATE",	 
			"DECLARE",				"DELETE",				"DEREF",	 
			"DESTROY",				"DESTRUCTOR",			"DISABLE",	 
			"DISCARD",				"DISCONNECT",			"DISPATCH",		"DROP",	 
			"DYNAMIC_FUNCTION",		"DYNAMIC_FUNCTION_CODE","EXCEPTION",	 
			"EXEC",					"EXECUTE",				"FETCH",	 
			"FORTRAN",				"FREE",					"FREEZE",	 
			"FULL",					"FUNCTION",				"G",	 
			"IDENTITY",				"INDEX",				"INDEXES",	 
			"INDICATOR",			"INHERIT",				"INHERITS",	 
			"INITIALIZE",			"INITIALLY",			"INOUT",	 
			"INPUT",				"INSERT",				"INTERSECTION",			"INTO",		"ISOLATION",	 
			"K",					"LN",					"LOCK",	 
			"LOGIN",				"M",					"MOD",	 
			"MODE",					"MODIFIES",				"MODIFY",	 
			"NEW",					"NOCREATEDB",			"NOCREATEROLE",	 
			"NOCREATEUSER",			"NOINHERIT",			"NOLOGIN",	 
			"NOSUPERUSER",			"NOWAIT",				"OCTETS",	 
			"OCTET_LENGTH",			"OF",					"OFF",	 
			"OIDS",					"OVERLAY",				"OVERRIDING",	 
			"PARAMETER_MODE",		"PARAMETER_NAME",		"PARAMETER_ORDINAL_POSITION",	 
			"PARAMETER_SPECIFIC_CATALOG","PARAMETER_SPECIFIC_NAME","PARAMETER_SPECIFIC_SCHEMA",
			"PASSWORD",				"PATH",					"PLI",	 
			"POSTFIX",				"PROCEDURAL",			"PROCEDURE",	 
			"QUOTE",				"REASSIGN",				"RECHECK",	 
			"REINDEX",				"RELEASE",				"RENAME",	 
			"REPEATABLE",			"REPLACE",				"REPLICA",	 
			"RESET",				"RESTART",				"RESTRICT",	 
			"REVOKE",				"ROLLBACK",				"ROLLUP",	 
			"ROUTINE",				"ROUTINE_CATALOG",		"ROUTINE_NAME",	 
			"ROUTINE_SCHEMA",		"RULE",					"SAVEPOINT",	 
			"SECTION",				"SECURITY",				"SERVER_NAME",	 
			"SET",					"SETOF",				"SETS",	 
			"SQL",					"SQLCODE",				"SQLERROR",	 
			"SQLEXCEPTION",			"SQLSTATE",				"SQLWARNING",	 
			"STDIN",				"STDOUT",				"STORAGE",	 
			"SUBCLASS_ORIGIN",		"SUPERUSER",			"SYSID",	 
			"SYSTEM",				"SYSTEM_USER",			"TERMINATE",	 
			"TO",					"TRAILING",				"TRANSACTION",	 
			"TRANSACTIONS_COMMITTED","TRANSACTIONS_ROLLED_BACK","TRANSACTION_ACTIVE",
			"TRIGGER",				"TRIGGER_CATALOG",		"TRIGGER_NAME",	 
			"TRIGGER_SCHEMA",		"UNCOMMITTED",			"UNENCRYPTED",	 
			"UPDATE",				"VOLATILE",				"WRITE"
		};
	
	private static ArrayList<String> _banned;

	static {
		// Keys are lower-case type names mapped to INTEGER, FLOAT or DATE; for example
		// "timestamptz" gives "DATE". An unlisted name, or one in another case, returns null from
		// get.
		_types = new HashMap<String, String>();
		_types.put("int8", "INTEGER");
		_types.put("serial8", "INTEGER");
		_types.put("bool", "INTEGER");
		
		_types.put("float8", "FLOAT");
		_types.put("int", "INTEGER");
		_types.put("int4", "INTEGER");
		_types.put("decimal", "FLOAT");
		_types.put("float4", "FLOAT");
		// number is the one key this table adds to the PostgreSQL-style set, and it goes to FLOAT.
		_types.put("number", "FLOAT");
		_types.put("int2", "INTEGER");
		// numeric still maps to INTEGER, even though number above maps to FLOAT.
		_types.put("numeric", "INTEGER");
		_types.put("serial4", "INTEGER");
		
		_types.put("timetz", "DATE");
		_types.put("timestamp", "DATE");
		_types.put("timestamptz", "DATE");
		_types.put("date", "DATE");
	}
	
	static {
		// Reads _bannedArray, so it must stay after that declaration; the ArrayList copy is
		// resizable and separate from the array.
		_banned = new ArrayList<String>(Arrays.asList(_bannedArray));
	}
}
