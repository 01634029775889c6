/*
 * An immutable pair of a display name and an activity definition id, both fixed at construction.
 */
package com.valdador.pwfl.workflow.activity;

/**
 * Typ zadania (definicja zadania z XPDL)
 */
public class ActivityType {

	private String name;
	private String activityDefId;

	public ActivityType(String name, String activityDefId) {
		this.name = name;
		this.activityDefId = activityDefId;
	}

	public String getName() {
		return name;
	}

	public String getActivityDefId() {
		return activityDefId;
	}
}
