package com.valdador.pwfl.workflow.process.util;

/**
 * Wynik utworzenia procesu: id procesu i pierwszego zadania twórcy
 */
public class CreateProcessResult {

	private String processId;
	private String activityId;

	public CreateProcessResult(String processId) {
		this.processId = processId;
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
