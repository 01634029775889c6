/*
 * Builds the text of one SQL condition for a column, an operator and a value, with the value
 * written inline as an SQL literal rather than bound as a parameter. getSQL renders the stored
 * fields through the static buildCondition, which picks the form by operator and calls
 * toSqlLiteral for each value.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.FilterOperator;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Warunek na jednej kolumnie: column operator value.
 */
public class SimpleSQLFilter implements SQLFilter {

	private String column;
	private Object value;
	private FilterOperator operator;

	public SimpleSQLFilter(String column, Object value) {
		// The two-argument form defaults to equality.
		this(column, value, FilterOperator.EQ);
	}

	public SimpleSQLFilter(String column, Object value, FilterOperator operator) {
		this.column = column;
		this.value = value;
		this.operator = operator;
	}

	public String getSQL() {
		return buildCondition(column, value, operator);
	}

	public String getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public static String buildCondition(String column, Object value, FilterOperator operator) {
		switch (operator) {
		case ISNULL:
		case ISNOTNULL:
			return column + " " + operator.getSql();
		case ILIKE:
			// Both sides are lowercased so the match ignores case; any wildcards must already be
			// in the value.
			return "lower(" + column + ") like lower(" + toSqlLiteral(value) + ")";
		case IN:
			// The value may be a Collection or an object array.
			Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
			if (values.isEmpty()) {
				// "in ()" is not valid SQL, so an empty list becomes a condition that matches no
				// row.
				return "1=0";
			}
			StringBuilder sb = new StringBuilder(column).append(" in (");
			for (Iterator<?> it = values.iterator(); it.hasNext();) {
				// E.g. column "id" with [1, "a"] gives "id in (1, 'a')".
				sb.append(toSqlLiteral(it.next()));
				if (it.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.append(")").toString();
		default:
			if (value == null) {
				// "= null" never matches in SQL, so a null value becomes "is null", or "is not
				// null" for NE.
				return column + (operator == FilterOperator.NE ? " is not null" : " is null");
			}
			return column + " " + operator.getSql() + " " + toSqlLiteral(value);
		}
	}

	public static String toSqlLiteral(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "true" : "false";
		}
		if (value instanceof Date) {
			// Timestamp.toString writes the instant in the JVM's default time zone as yyyy-mm-dd
			// hh:mm:ss.f.
			return "'" + new Timestamp(((Date) value).getTime()).toString() + "'";
		}
		// Single quotes are doubled, so O'Brien becomes 'O''Brien'.
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
