/*
 * Mutable holder for one store response: metadata, total row count and the current page's rows,
 * filled through setters and read by the JSON serializer.
 */
package com.talrarex.util.json.extjs.objects;

import java.util.List;
import java.util.Map;

/**
 * Dane magazynu ExtJS: metadane, liczba wszystkich wierszy i wiersze bieżącej strony.
 */
public class JsonStore {

	private MetaData metaData;
	/**
	 * Count of all rows, not the size of records; defaults to 0.
	 */
	private int total;
	private List<Map<String, String>> records;

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Map<String, String>> getRecords() {
		return records;
	}

	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
	}
}
