/*
 * Persists one handover of an activity from userId to delegatedUser in pm_delegated_activities.
 * The three-argument constructor creates an active record by passing inactive as false. The
 * no-argument constructor serves the persistence provider. Only id is generated; every other
 * column is written as set.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Zadanie przekazane (w zastępstwie lub przekierowane) od użytkownika userId do delegatedUser
 */
@Entity
@Table(name = "pm_delegated_activities")
public class DelegatedActivity {

	/**
	 * Database identity column; null until the record is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * A plain string id rather than a join, so nothing keeps it consistent with the activities
	 * table.
	 */
	@Column(name = "activityid")
	private String activityId;

	@Column(name = "userid")
	private String userId;

	@Column(name = "delegateduser")
	private String delegatedUser;

	/**
	 * Primitive boolean defaulting to false, which the three-argument constructor also passes.
	 */
	@Column(name = "inactive")
	private boolean inactive;

	public DelegatedActivity() {
	}

	public DelegatedActivity(String activityId, String userId, String delegatedUser) {
		this(activityId, userId, delegatedUser, false);
	}

	public DelegatedActivity(String activityId, String userId, String delegatedUser, boolean inactive) {
		this.activityId = activityId;
		this.userId = userId;
		this.delegatedUser = delegatedUser;
		this.inactive = inactive;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDelegatedUser() {
		return delegatedUser;
	}

	public void setDelegatedUser(String delegatedUser) {
		this.delegatedUser = delegatedUser;
	}

	public boolean isInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}
}
