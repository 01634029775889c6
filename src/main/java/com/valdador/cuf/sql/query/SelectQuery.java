package com.valdador.cuf.sql.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Zapytanie SELECT z parametrami nazwanymi (:nazwa). Parametry, których zapytanie nie zawiera, są pomijane przy
 * wykonaniu.
 */
public class SelectQuery {

	private final String query;
	private final List<ParamValue> parameters = new ArrayList<ParamValue>();

	public SelectQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void addParameter(ParamValue param) {
		parameters.add(param);
	}

	public List<ParamValue> getParameters() {
		return parameters;
	}
}
