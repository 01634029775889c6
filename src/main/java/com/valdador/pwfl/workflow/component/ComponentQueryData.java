/*
 * Immutable pairing of pagination settings with the typed search text, both set once in the
 * constructor.
 */
package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.search.Pagination;

/**
 * Dane zapytania komponentu: stronicowanie i wpisany tekst wyszukiwania
 */
public class ComponentQueryData {

	private final Pagination pagination;
	private final String query;

	public ComponentQueryData(Pagination pagination, String query) {
		this.pagination = pagination;
		this.query = query;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public String getQuery() {
		return query;
	}
}
