package com.valdador.pwfl.database;

import org.hibernate.dialect.Dialect;

/**
 * Fragmenty natywnego SQL zależne od dialektu bazy.
 */
public class NativeSqlUtils {

	private static Dialect dialect;

	public static void setDialect(Dialect dialect) {
		NativeSqlUtils.dialect = dialect;
	}

	/**
	 * Literał SQL wartości logicznej.
	 */
	public static String getBooleanValue(boolean value) {
		if (dialect == null) {
			return Boolean.toString(value);
		}
		return dialect.toBooleanValueString(value);
	}
}
