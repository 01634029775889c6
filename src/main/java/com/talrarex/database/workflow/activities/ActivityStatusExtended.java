/*
 * Carries every persisted field of an ActivityStatus plus the process and activity names that
 * ActivityStatusManager looks up for status lists. The class has no entity annotation of its own.
 */
package com.talrarex.database.workflow.activities;

/**
 * Status zadania wraz z nazwami procesu i zadania (do list statusow).
 */
public class ActivityStatusExtended extends ActivityStatus {

	private String processName;
	private String activityName;

	/**
	 * Either name may be null when the lookup found no process row or no matching activity under
	 * it.
	 */
	public ActivityStatusExtended(ActivityStatus status, String processName, String activityName) {
		setId(status.getId());
		setProcessId(status.getProcessId());
		setActivityId(status.getActivityId());
		setAuthorUserName(status.getAuthorUserName());
		setCreateDate(status.getCreateDate());
		setType(status.getType());
		setMessage(status.getMessage());
		setAcceptanceTime(status.getAcceptanceTime());
		setCheckFormAccept(status.getCheckFormAccept());
		setNewest(status.getNewest());
		this.processName = processName;
		this.activityName = activityName;
	}

	/**
	 * Returns the same value as getType.
	 */
	public ActivityStatusType getTypeAsEnum() {
		return getType();
	}

	public String getProcessName() { return processName; }
	public String getActivityName() { return activityName; }
}
