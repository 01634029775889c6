/*
 * Store metadata whose total and root names are fixed; the serializer uses them as keys for the
 * count and the row array.
 */
package com.talrarex.util.json.extjs.objects;

/**
 * Metadane magazynu ExtJS (Ext.data.JsonReader metaData): pola, sortowanie, właściwości total/root/id.
 */
public class MetaData {

	/**
	 * No setters exist, so these two defaults always apply.
	 */
	private String totalProperty = "total";
	private String root = "records";
	/**
	 * When null, rows get no generated id.
	 */
	private String idProperty;
	private SortInfo sortInfo;
	private Field[] fields;

	public MetaData(SortInfo sortInfo, Field[] fields, String idProperty) {
		this.sortInfo = sortInfo;
		this.fields = fields;
		this.idProperty = idProperty;
	}

	public String getTotalProperty() {
		return totalProperty;
	}

	public String getRoot() {
		return root;
	}

	public String getIdProperty() {
		return idProperty;
	}

	public SortInfo getSortInfo() {
		return sortInfo;
	}

	public Field[] getFields() {
		return fields;
	}
}
