/*
 * Immutable triple of name, value and SqlType. HibernateQueryExecutor binds the value through the
 * type's apply only when the name appears in the query.
 */
package com.valdador.cuf.sql.query;

import com.valdador.cuf.sql.query.type.SqlType;

/**
 * Wartość parametru nazwanego zapytania wraz z typem SQL.
 */
public class ParamValue {

	private final String name;
	private final Object value;
	private final SqlType type;

	public ParamValue(String name, Object value, SqlType type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public SqlType getType() {
		return type;
	}
}
