/*
 * JPA entity for pm_delegated_activities, linking an activity id to the user it came from and the
 * user it was delegated to, with ids from pm_delegated_activities_id_seq.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Zadanie przekazane od userId do delegatedUser.
 */
@Entity
@Table(name = "pm_delegated_activities")
public class DelegatedActivitiesTable {

	@Id
	@SequenceGenerator(name = "pm_delegated_activities_gen", sequenceName = "pm_delegated_activities_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_delegated_activities_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * All three ids are plain strings; the mapping declares no uniqueness, so one activity may
	 * appear in several rows.
	 */
	@Column(name = "activityid")
	private String activityId;
	@Column(name = "userid")
	private String userId;
	@Column(name = "delegateduser")
	private String delegatedUser;
	/**
	 * Primitive boolean, so a new row starts as false, meaning active, and the field never holds
	 * null.
	 */
	@Column(name = "inactive")
	private boolean inactive;

	public DelegatedActivitiesTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDelegatedUser() { return delegatedUser; }
	public void setDelegatedUser(String delegatedUser) { this.delegatedUser = delegatedUser; }
	public boolean isInactive() { return inactive; }
	public void setInactive(boolean inactive) { this.inactive = inactive; }
}
