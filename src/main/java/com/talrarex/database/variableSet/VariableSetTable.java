/*
 * Maps one row of pm_variable_set: a saved variable value stored under its composite key of
 * process, activity and variable.
 */
package com.talrarex.database.variableSet;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Wartosc zmiennej procesu zapisana przy akceptacji zadania (przed jej przepisaniem do procesu).
 */
@Entity
@Table(name = "pm_variable_set")
public class VariableSetTable {

	/**
	 * The key is assigned by the caller and never generated, so it must be set before save or
	 * merge.
	 */
	@EmbeddedId
	private VariableSetPrimaryKey id;

	/**
	 * The value is kept as text, and VariableSetManager puts it into its result maps unchanged.
	 */
	@Column(name = "svariablevalue")
	private String SVariableValue;

	public VariableSetTable() {
	}

	public VariableSetTable(VariableSetPrimaryKey id, String SVariableValue) {
		this.id = id;
		this.SVariableValue = SVariableValue;
	}

	public VariableSetPrimaryKey getId() { return id; }
	public void setId(VariableSetPrimaryKey id) { this.id = id; }
	public String getSVariableValue() { return SVariableValue; }
	public void setSVariableValue(String SVariableValue) { this.SVariableValue = SVariableValue; }
}
