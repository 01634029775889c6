/*
 * Composite key of a saved variable value, embedded in VariableSetTable as its id. Equality and
 * hashing are based on the three ids, so a key built again from the same ids finds the same row in
 * session.get and merge.
 */
package com.talrarex.database.variableSet;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Klucz wartosci zmiennej zapisanej dla zadania: proces, zadanie, zmienna.
 */
@Embeddable
public class VariableSetPrimaryKey implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "process_id")
	private String processId;
	@Column(name = "activity_id")
	private String activityId;
	@Column(name = "variable_id")
	private String variableId;

	public VariableSetPrimaryKey() {
	}

	public VariableSetPrimaryKey(String processId, String activityId, String variableId) {
		this.processId = processId;
		this.activityId = activityId;
		this.variableId = variableId;
	}

	public String getProcessId() { return processId; }
	public String getActivityId() { return activityId; }
	public String getVariableId() { return variableId; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VariableSetPrimaryKey)) {
			return false;
		}
		VariableSetPrimaryKey k = (VariableSetPrimaryKey) o;
		// The instanceof test also rejects null. Objects.equals compares the ids null-safely, so
		// two keys whose fields are all null are equal.
		return Objects.equals(processId, k.processId) && Objects.equals(activityId, k.activityId)
				&& Objects.equals(variableId, k.variableId);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal keys produce equal hashes.
		return Objects.hash(processId, activityId, variableId);
	}
}
