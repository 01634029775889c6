/*
 * Describes one selectable field of a highlighting definition by type, id and label, with its
 * choices held as a list of ListValue entries.
 */
package com.valdador.pwfl.web.support.distinction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pole definicji wyróżnień (typ, identyfikator, etykieta) z listą wartości do wyboru.
 */
public class ListField {

	/**
	 * The constructor takes the type as a string, so this enum only supplies the text "viewList"
	 * through getType.
	 */
	public enum FieldType {
		VIEW_LIST("viewList");

		private final String type;

		private FieldType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	private final String type;
	private final String id;
	private final String name;
	/**
	 * Starts empty and is the only mutable part; type, id and name are fixed at construction.
	 */
	private List<ListValue> values = new ArrayList<ListValue>();

	public ListField(String type, String id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ListValue> getValues() {
		return values;
	}

	public void setValues(List<ListValue> values) {
		this.values = values;
	}
}
