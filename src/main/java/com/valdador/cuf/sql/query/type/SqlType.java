package com.valdador.cuf.sql.query.type;

import org.hibernate.Query;

/**
 * Typ parametru zapytania: wie, jak ustawić wartość w zapytaniu Hibernate.
 */
public interface SqlType {

	void apply(Query query, String name, Object value);
}
