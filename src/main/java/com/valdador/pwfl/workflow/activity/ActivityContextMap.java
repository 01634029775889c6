/*
 * Presents an activity's variables as a map from variable id to raw value, while keeping the
 * Variable objects reachable by id.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.variable.Variable;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Kontekst zadania: zmienne procesu (tylko do odczytu) jako mapa id zmiennej - wartość
 */
public class ActivityContextMap extends AbstractMap<String, Object> {

	private final String processId;
	private final String activityId;
	private final Map<String, Variable> variables;

	public ActivityContextMap(String processId, String activityId, Map<String, Variable> variables) {
		this.processId = processId;
		this.activityId = activityId;
		this.variables = variables;
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public Variable getVariable(String id) {
		return variables.get(id);
	}

	public Map<String, Variable> getVariables() {
		return variables;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		// AbstractMap routes get, containsKey and size through entrySet, so each such call copies
		// all variables; a get on 50 variables first builds a 50-entry HashMap.
		Map<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<String, Variable> e : variables.entrySet()) {
			values.put(e.getKey(), e.getValue().getValue());
		}
		// The unmodifiable wrapper makes setValue and removal through the entries throw
		// UnsupportedOperationException.
		return java.util.Collections.unmodifiableMap(values).entrySet();
	}
}
