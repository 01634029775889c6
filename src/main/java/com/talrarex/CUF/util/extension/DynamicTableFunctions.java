/*
 * Converts a dynamic table between column form, where each variable holds one column's cells
 * joined by ";", and row form, a list of maps from column id to cell text.
 * convertFromMapToListOfMaps builds rows from a context map and convertFromListOfMapsToMap joins
 * rows back into column strings, so the two undo each other for cells that contain no ";".
 */
package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Przekształcenia tabel dynamicznych (zestawów zmiennych). Kolumna tabeli to zmienna, której wartość zawiera
 * komórki kolejnych wierszy rozdzielone znakiem ";".
 */
public class DynamicTableFunctions {

	public static final String SEPARATOR = ";";

	/**
	 * @return wiersze tabeli złożonej z podanych kolumn (id kolumny -&gt; wartość komórki); pusta lista, gdy wszystkie
	 *         kolumny są puste
	 */
	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> contextMap, String... ids) {
		// Columns keep the order of ids, and a duplicate id collapses into one column; the row
		// count is the longest column and shorter ones pad with "": a="x;y", b="1" gives {a=x,
		// b=1} and {a=y, b=}.
		Map<String, List<String>> columns = new LinkedHashMap<String, List<String>>();
		int rows = 0;
		for (String id : ids) {
			List<String> cells = toCells(contextMap.get(id));
			columns.put(id, cells);
			rows = Math.max(rows, cells.size());
		}
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rows; i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> column : columns.entrySet()) {
				List<String> cells = column.getValue();
				row.put(column.getKey(), i < cells.size() ? cells.get(i) : "");
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * @return kolumny tabeli (id kolumny -&gt; komórki rozdzielone ";")
	 */
	public static Map<String, Object> convertFromListOfMapsToMap(List<Map<String, String>> listOfMap, String... ids) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (String id : ids) {
			List<String> cells = new ArrayList<String>();
			for (Map<String, String> row : listOfMap) {
				cells.add(StringUtils.defaultString(row.get(id)));
			}
			// An empty row list maps every id to "", which toCells reads back as zero rows; a
			// missing or null cell is written as "".
			result.put(id, StringUtils.join(cells, SEPARATOR));
		}
		return result;
	}

	private static List<String> toCells(Object value) {
		List<String> cells = new ArrayList<String>();
		// Arrays and collections give one cell per element, null as ""; other values split on ";"
		// with limit -1, so "a;;" yields three cells, while null or "" yields none.
		if (value instanceof Object[]) {
			for (Object o : (Object[]) value) {
				cells.add(o == null ? "" : o.toString());
			}
		} else if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				cells.add(o == null ? "" : o.toString());
			}
		} else if (value != null && StringUtils.isNotEmpty(value.toString())) {
			for (String cell : value.toString().split(SEPARATOR, -1)) {
				cells.add(cell);
			}
		}
		return cells;
	}
}
