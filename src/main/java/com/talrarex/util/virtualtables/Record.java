/*
 * One virtual-table row: its id and a map from column name to value; an unknown column and a
 * stored null both read as null.
 */
package com.talrarex.util.virtualtables;

import java.util.HashMap;
import java.util.Map;

/**
 * Wiersz tabeli wirtualnej: nazwa kolumny -&gt; wartość.
 */
public class Record {

	private final Long id;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Record(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public Object getValue(String columnName) {
		return values.get(columnName);
	}

	public void setValue(String columnName, Object value) {
		values.put(columnName, value);
	}
}
