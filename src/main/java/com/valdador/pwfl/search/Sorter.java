/*
 * Names one property and the direction in which to sort it.
 */
package com.valdador.pwfl.search;

/**
 * Sortowanie po jednej właściwości (lub kolumnie).
 */
public class Sorter {

	private String property;
	/**
	 * The no-argument constructor keeps ASC; the two-argument one stores the direction as given,
	 * even null.
	 */
	private SortDirection direction = SortDirection.ASC;

	public Sorter() {
	}

	public Sorter(String property, SortDirection direction) {
		this.property = property;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public SortDirection getDirection() {
		return direction;
	}

	public void setDirection(SortDirection direction) {
		this.direction = direction;
	}
}
