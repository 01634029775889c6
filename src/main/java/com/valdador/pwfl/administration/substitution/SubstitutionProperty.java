package com.valdador.pwfl.administration.substitution;

/**
 * Ścieżki właściwości zastępstwa do filtrów i sortowania (aliasy "substituted", "substitute", "role").
 */
public enum SubstitutionProperty {
	ID("id"), PROCESSDEFID("processDefId"), ROLE_ID("role.roleId"), SUBSTITUTED_USERNAME("substituted.userName"),
	SUBSTITUTE_USERNAME("substitute.userName"), START_DATE("lStartDate"), FINISH_DATE("lFinishDate");

	private final String property;

	private SubstitutionProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
