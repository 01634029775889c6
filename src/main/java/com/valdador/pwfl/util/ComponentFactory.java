/*
 * Gives static code the QueryExecutor bean, looked up by type through SpringContext.
 */
package com.valdador.pwfl.util;

public class ComponentFactory {

	public static QueryExecutor getQueryExecutor() {
		return SpringContext.getBean(QueryExecutor.class);
	}
}
