package com.valdador.pwfl.administration.user.search;

/**
 * Właściwości użytkownika, po których można filtrować (ścieżki względem aliasów "groups" i "positions").
 */
public enum UserPropertyFilter {
	USERNAME("userName"), FIRSTNAME("firstName"), LASTNAME("lastName"), EMAIL("email"), NUMBER("number"),
	GROUP_NAME("groups.name"), POSITION_NAME("positions.name"), POSITION_SYMBOL("positions.symbol"), ACTIVE("active");

	private final String property;

	private UserPropertyFilter(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
