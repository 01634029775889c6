/*
 * One choice in a ListField, with a value, a label and its own list of ListValue, so choices can
 * nest to any depth.
 */
package com.valdador.pwfl.web.support.distinction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pozycja listy wyboru pola wyróżnień: wartość, etykieta i (opcjonalnie) wartości podrzędne.
 */
public class ListValue {

	private String value;
	private String name;
	/**
	 * Empty by default, so a leaf choice has an empty list rather than null.
	 */
	private List<ListValue> values = new ArrayList<ListValue>();

	public ListValue(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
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
