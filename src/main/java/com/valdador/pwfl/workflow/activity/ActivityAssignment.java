/*
 * JPA entity over the workflow engine's assignmentstable that links an activity to the resource it
 * is assigned to; apart from oid, every mapped column is excluded from inserts and updates.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Przypisanie zadania do użytkownika z tabeli silnika assignmentstable
 */
@Entity
@Table(name = "assignmentstable")
public class ActivityAssignment {

	/**
	 * oid is not generated here, so a new instance needs it set explicitly before saving.
	 */
	@Id
	@Column(name = "oid")
	private Long objectId;

	/**
	 * The activity relation and the activityid column read the same engine data and are neither
	 * insertable nor updatable, so changing them on the entity never alters the table.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "activity", insertable = false, updatable = false)
	private ActivityEntity activity;

	@Column(name = "activityid", insertable = false, updatable = false)
	private String activityId;

	@Column(name = "activityprocessid", insertable = false, updatable = false)
	private String processId;

	/**
	 * The engine's resourceid column is exposed here as the user name.
	 */
	@Column(name = "resourceid", insertable = false, updatable = false)
	private String userName;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public ActivityEntity getActivity() {
		return activity;
	}

	public void setActivity(ActivityEntity activity) {
		this.activity = activity;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
