/*
 * Default sort of a store: field name and direction, kept as given and serialized inside the
 * metadata.
 */
package com.talrarex.util.json.extjs.objects;

/**
 * Domyślne sortowanie magazynu ExtJS (metaData.sortInfo).
 */
public class SortInfo {

	private String field;
	private String direction;

	public SortInfo(String field, String direction) {
		this.field = field;
		this.direction = direction;
	}

	public String getField() {
		return field;
	}

	public String getDirection() {
		return direction;
	}
}
