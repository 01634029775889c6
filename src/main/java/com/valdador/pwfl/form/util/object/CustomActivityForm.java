/*
 * Plain carrier of a task's identifiers, the acting user, the action name and field values as
 * text. The no-argument constructor leaves the identifiers null and gives an empty variables map.
 * The full constructor stores the given map as it is, so the form shares it with the caller and
 * the map may be null. AcceptanceActivityForm copies an existing form this way and reuses the same
 * variables map.
 */
package com.valdador.pwfl.form.util.object;

import java.util.HashMap;
import java.util.Map;

/**
 * Dane formularza zadania przekazywane do walidatorów: wartości pól (zmiennych) jako tekst.
 */
public class CustomActivityForm {

	private String processId;
	private String activityId;
	private String processDefId;
	private String activityDefId;
	private String userId;
	private String actionName;
	/**
	 * Keyed by variable id. Values stay strings, so validators must parse them themselves.
	 */
	private Map<String, String> variables = new HashMap<String, String>();

	public CustomActivityForm() {
	}

	public CustomActivityForm(String processId, String activityId, String processDefId, String activityDefId, String userId,
			String actionName, Map<String, String> variables) {
		this.processId = processId;
		this.activityId = activityId;
		this.processDefId = processDefId;
		this.activityDefId = activityDefId;
		this.userId = userId;
		this.actionName = actionName;
		// Stores the reference, not a copy; a null argument replaces the default empty map.
		this.variables = variables;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getActivityDefId() {
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId) {
		this.activityDefId = activityDefId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}
}
