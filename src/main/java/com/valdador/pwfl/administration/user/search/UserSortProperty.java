/*
 * Sortable user columns, each mapped to the User entity property name that UserSorter hands to
 * findByFilters for ordering.
 */
package com.valdador.pwfl.administration.user.search;

public enum UserSortProperty {
	USERNAME("userName"), FIRSTNAME("firstName"), LASTNAME("lastName"), NUMBER("number"), EMAIL("email");

	private final String property;

	private UserSortProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
