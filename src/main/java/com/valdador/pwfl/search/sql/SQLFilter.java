package com.valdador.pwfl.search.sql;

/**
 * Warunek dokładany do klauzuli WHERE zapytania SQL (wartości jako literały SQL,
 * patrz {@link SimpleSQLFilter#buildCondition}).
 */
public interface SQLFilter {

	String getSQL();
}
