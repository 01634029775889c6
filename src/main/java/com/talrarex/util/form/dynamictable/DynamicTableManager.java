package com.talrarex.util.form.dynamictable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Przekształcenia tabel dynamicznych formularza (zestawów zmiennych).
 */
public class DynamicTableManager {

	public static final String SEPARATOR = ";";

	/**
	 * Kolumny tabeli (id zmiennej -&gt; komórki) na wartości zmiennych kontekstu zadania (komórki rozdzielone ";").
	 */
	public static Map<String, Object> convertColumnsToActivityContext(Map<String, String[]> columns) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> column : columns.entrySet()) {
			String[] cells = column.getValue();
			context.put(column.getKey(), cells == null ? "" : StringUtils.join(cells, SEPARATOR));
		}
		return context;
	}
}
