/*
 * Carries the process id, activity id, user name and action name for
 * ActivityService.acceptActivity. The constructor fixes these four, and only ignoreOwnerShip can
 * change afterwards.
 */
package com.valdador.pwfl.workflow.activity.util;

/**
 * Definicja akceptacji zadania: proces, zadanie, użytkownik i nazwa akcji
 */
public class AcceptationDefinition {

	private String processId;
	private String activityId;
	private String userName;
	private String actionName;
	/**
	 * False unless set, since the constructor does not take it.
	 */
	private boolean ignoreOwnerShip;

	public AcceptationDefinition(String processId, String activityId, String userName, String actionName) {
		this.processId = processId;
		this.activityId = activityId;
		this.userName = userName;
		this.actionName = actionName;
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getUserName() {
		return userName;
	}

	public String getActionName() {
		return actionName;
	}

	public boolean isIgnoreOwnerShip() {
		return ignoreOwnerShip;
	}

	public void setIgnoreOwnerShip(boolean ignoreOwnerShip) {
		this.ignoreOwnerShip = ignoreOwnerShip;
	}
}
