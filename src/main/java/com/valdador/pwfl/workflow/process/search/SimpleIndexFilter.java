/*
 * Filter on one process index that compares the index id with a value. All behaviour comes from
 * SimpleSQLFilter, and the first constructor leaves the operator to its default.
 */
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;

/**
 * Warunek: indeks operator wartość (domyślnie równość)
 */
public class SimpleIndexFilter extends SimpleSQLFilter implements IndexFilter {

	public SimpleIndexFilter(String indexId, Object value) {
		super(indexId, value);
	}

	public SimpleIndexFilter(String indexId, Object value, FilterOperator operator) {
		super(indexId, value, operator);
	}
}
