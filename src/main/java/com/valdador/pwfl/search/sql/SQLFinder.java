package com.valdador.pwfl.search.sql;

import java.util.List;
import java.util.Map;

/**
 * Wykonuje zapytania SQL złożone przez {@link SQLBuilder}; wiersz to mapa alias kolumny - wartość.
 */
public interface SQLFinder {

	List<Map<String, Object>> find(SQLBuilder builder);

	List<Map<String, Object>> find(SQLBuilder builder, Integer start, Integer limit);
}
