/*
 * Request body that names an activity by process and activity id and carries its variable values
 * as a map.
 */
package com.valdador.pwfl.web.dto.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Kontekst (zmienne) zadania przesyłany w treści żądania
 */
public class ActivityContextDto {

	private String processId;
	private String activityId;
	/**
	 * Starts empty, so a request with no variables gives an empty map rather than null, though the
	 * setter may still store null.
	 */
	private Map<String, Object> contextMap = new HashMap<String, Object>();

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

	public Map<String, Object> getContextMap() {
		return contextMap;
	}

	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}
}
