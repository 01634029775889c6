package com.valdador.pwfl.search;

/**
 * Operatory filtrów; sql to postać operatora w zapytaniu SQL.
 */
public enum FilterOperator {
	EQ("="), NE("<>"), LT("<"), LE("<="), GT(">"), GE(">="), LIKE("like"), ILIKE("like"), IN("in"), ISNULL("is null"), ISNOTNULL("is not null");

	private final String sql;

	private FilterOperator(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
