/*
 * Describes one record field in store metadata; values are kept as given and serialized by Gson
 * under these member names.
 */
package com.talrarex.util.json.extjs.objects;

import com.talrarex.util.json.extjs.types.FieldType;

/**
 * Opis pola rekordu magazynu ExtJS (metaData.fields).
 */
public class Field {

	private String name;
	private String type;
	private String mapping;
	private String dateFormat;
	private String sortType;
	private String sortDir;

	public Field(String name, FieldType type, String mapping, String dateFormat, String sortType, String sortDir) {
		this.name = name;
		// Keeps the enum's ExtJS type string, e.g. FieldType.DATE becomes "date"; a null type
		// stays null, which Gson omits by default.
		this.type = type != null ? type.getExtType() : null;
		this.mapping = mapping;
		this.dateFormat = dateFormat;
		this.sortType = sortType;
		this.sortDir = sortDir;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getMapping() {
		return mapping;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getSortType() {
		return sortType;
	}

	public String getSortDir() {
		return sortDir;
	}
}
