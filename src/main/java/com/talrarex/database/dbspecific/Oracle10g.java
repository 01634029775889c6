/*
 * Oracle variant of the query builder. It overrides the SQL fragments whose Oracle syntax differs
 * and inherits all the others.
 */
package com.talrarex.database.dbspecific;

/**
 * Zapytania dla Oracle 10g (tam, gdzie różnią się od PostgreSQL i gdzie kod ich potrzebuje).
 */
public class Oracle10g extends NativeDatabase {

	@Override
	public String getTableExistsQuery(String tableName) {
		// Names are upper-cased to match Oracle's dictionary. A quote inside the name is doubled
		// so it stays part of the literal.
		return "select 1 from user_tables where table_name = '" + tableName.toUpperCase().replace("'", "''") + "'";
	}

	@Override
	public String convertedToCharStatement(String column) {
		return "to_char(" + column + ")";
	}

	@Override
	public String getLimitQuery(String query, int limit) {
		// rownum is applied to the wrapped query, so any ordering inside it happens before the
		// cut. A limit of 10 gives rownum <= 10.
		return "select * from (" + query + ") where rownum <= " + limit;
	}

	@Override
	public String getSequenceExistsQuery(String sequenceName) {
		return "select 1 from user_sequences where sequence_name = '" + sequenceName.toUpperCase().replace("'", "''") + "'";
	}

	@Override
	public String getNextSequenceValueQuery(String sequenceName) {
		return "select " + sequenceName + ".nextval as nextval from dual";
	}
}
