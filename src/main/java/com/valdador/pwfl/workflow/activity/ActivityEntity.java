/*
 * Maps a row of the engine's activities table onto the Activity interface. Every mapped column
 * except the oid key is marked insertable and updatable false, so the entity is effectively
 * read-only apart from its key. Times are kept as epoch milliseconds in Long fields and converted
 * to and from Date by the getters and setters. The state is held twice: activityState is the
 * joined activitystates row, and state is a transient enum that getState derives lazily from that
 * row's name and that isOpen relies on.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Zadanie z tabeli silnika activities (czasy w milisekundach)
 */
@Entity
@Table(name = "activities")
public class ActivityEntity implements Activity {

	/**
	 * The only column Hibernate can write here, and it has no generator, so the identifier must be
	 * assigned before saving.
	 */
	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "id", insertable = false, updatable = false)
	private String activityId;

	@Column(name = "processid", insertable = false, updatable = false)
	private String processId;

	@Column(name = "activitydefinitionid", insertable = false, updatable = false)
	private String activityDefinitionId;

	@Column(name = "name", insertable = false, updatable = false)
	private String name;

	@Column(name = "description", insertable = false, updatable = false)
	private String description;

	@Column(name = "resourceid", insertable = false, updatable = false)
	private String resourceId;

	/**
	 * Activation time in epoch milliseconds, exposed as getCreatedTime rather than under the
	 * column name.
	 */
	@Column(name = "activated", insertable = false, updatable = false)
	private Long lActivatedTime;

	/**
	 * Acceptance time in milliseconds, exposed as getStartedTime.
	 */
	@Column(name = "accepted", insertable = false, updatable = false)
	private Long lAcceptedTime;

	@Column(name = "laststatetime", insertable = false, updatable = false)
	private Long lLastStateTime;

	/**
	 * Fetched eagerly with the activity, so getState can read the state name without needing an
	 * open session.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "state", insertable = false, updatable = false)
	private ActivityStateEntity activityState;

	/**
	 * Lazy: reading it after the session closes only works if it was initialized earlier.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "process", insertable = false, updatable = false)
	private ProcessEntity process;

	/**
	 * Inverse side owned by the assignment's activity field; adding to this set alone does not
	 * persist anything.
	 */
	@OneToMany(mappedBy = "activity", fetch = FetchType.LAZY)
	private Set<ActivityAssignment> assignments = new HashSet<ActivityAssignment>();

	/**
	 * Cached enum state, not persisted; filled by the first getState call or by setState.
	 */
	@Transient
	private ActivityState state;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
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

	public String getActivityDefinitionId() {
		return activityDefinitionId;
	}

	public void setActivityDefinitionId(String activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public Date getCreatedTime() {
		return toDate(lActivatedTime);
	}

	public void setCreatedTime(Date created) {
		// A null Date stores null instead of failing; a Date of 1000 ms stores 1000L.
		this.lActivatedTime = created == null ? null : created.getTime();
	}

	public Date getStartedTime() {
		return toDate(lAcceptedTime);
	}

	public void setStartedTime(Date started) {
		this.lAcceptedTime = started == null ? null : started.getTime();
	}

	public Date getLastStateTime() {
		return toDate(lLastStateTime);
	}

	public void setLastStateTime(Date last) {
		this.lLastStateTime = last == null ? null : last.getTime();
	}

	public ActivityStateEntity getActivityState() {
		return activityState;
	}

	public void setActivityState(ActivityStateEntity activityState) {
		this.activityState = activityState;
	}

	/**
	 * Derives the enum once from the joined state's name, so "open.running" gives RUNNING. Later
	 * calls return the cached value even if activityState is replaced afterwards. An unknown name
	 * makes ActivityState.getState throw IllegalArgumentException, and with no joined state the
	 * result stays null.
	 */
	public ActivityState getState() {
		if (state == null && activityState != null) {
			state = ActivityState.getState(activityState.getName());
		}
		return state;
	}

	public void setState(ActivityState state) {
		this.state = state;
	}

	/**
	 * False when the state is null; true for any state whose engine name starts with "open".
	 */
	public boolean isOpen() {
		return ActivityState.isOpen(getState());
	}

	public ProcessEntity getProcess() {
		return process;
	}

	public void setProcess(ProcessEntity process) {
		this.process = process;
	}

	public Set<ActivityAssignment> getAssignments() {
		return assignments;
	}

	public void setAssignments(Set<ActivityAssignment> assignments) {
		this.assignments = assignments;
	}

	/**
	 * Null-tolerant conversion shared by all three time getters.
	 */
	private static Date toDate(Long millis) {
		return millis == null ? null : new Date(millis);
	}
}
