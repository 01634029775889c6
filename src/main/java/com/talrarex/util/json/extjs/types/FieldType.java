package com.talrarex.util.json.extjs.types;

/**
 * Typy pól magazynu danych ExtJS (Ext.data.Field type).
 */
public enum FieldType {
	AUTO("auto"), STRING("string"), INT("int"), FLOAT("float"), BOOLEAN("boolean"), DATE("date");

	private final String extType;

	FieldType(String extType) {
		this.extType = extType;
	}

	public String getExtType() {
		return extType;
	}
}
