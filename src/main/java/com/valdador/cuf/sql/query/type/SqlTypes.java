/*
 * Shared SqlType instances that each bind a named Hibernate query parameter with a fixed type.
 */
package com.valdador.cuf.sql.query.type;

import java.util.Arrays;
import java.util.Collection;

import org.hibernate.Query;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;

/**
 * Typy parametrów zapytań.
 */
public class SqlTypes {

	public static final SqlType STRING = new SqlType() {
		public void apply(Query query, String name, Object value) {
			// Any object is bound by its toString; null binds as NULL with string type.
			query.setParameter(name, value == null ? null : value.toString(), StringType.INSTANCE);
		}
	};

	public static final SqlType INTEGER = new SqlType() {
		public void apply(Query query, String name, Object value) {
			// Numbers are truncated by intValue, so 3.9 binds 3. Other values are trimmed and
			// parsed, so " 42 " binds 42, and non-numeric text throws NumberFormatException.
			Integer v = value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer
					.valueOf(value.toString().trim());
			query.setParameter(name, v, IntegerType.INSTANCE);
		}
	};

	/** Lista wartości (np. IN (:nazwa)). */
	public static final SqlType COLLECTION = new SqlType() {
		public void apply(Query query, String name, Object value) {
			// The value must be an Object array, which is wrapped as a list, or a Collection;
			// anything else throws ClassCastException.
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			query.setParameterList(name, values);
		}
	};
}
