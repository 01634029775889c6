package com.valdador.pwfl.workflow.form.datachooser.declaration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Deklaracja data choosera (atrybut DATA_CHOOSER_DEFINITION zmiennej):
 * zapytanie SQL (sql) albo nazwa zapytania z pm_querydatachooser (query), parametry zapytania
 * (nazwa parametru - id zmiennej) i opcjonalnie wiersz zmiennej tablicowej, z którego brać wartości.
 */
public class DataChooserDeclaration {

	private String sql;
	private String query;
	private Map<String, String> parameters = new LinkedHashMap<String, String>();
	private Integer variableSetRow;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters == null ? new LinkedHashMap<String, String>() : parameters;
	}

	public Integer getVariableSetRow() {
		return variableSetRow;
	}

	/**
	 * Wartości zmiennych tablicowych będą brane z wiersza row (data chooser w tabeli)
	 */
	public void fromVariableSet(int row) {
		this.variableSetRow = row;
	}
}
