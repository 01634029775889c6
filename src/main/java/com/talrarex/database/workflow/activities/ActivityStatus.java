/*
 * Hibernate entity for one row of pm_activity_status, which is one acceptance status recorded for
 * one activity of one process. ActivityStatusManager writes and queries these rows. Each time it
 * adds a status, it first clears the newest flag on the earlier rows of the same process and
 * activity, and its current-status queries select rows by that flag. The type is stored by enum
 * ordinal, so reordering the ActivityStatusType constants would change the meaning of rows already
 * stored.
 */
package com.talrarex.database.workflow.activities;

import com.talrarex.database.LenientLongType;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.annotations.Type;

/**
 * Status akceptacji zadania; status_is_newest - najnowszy status zadania, status_type - ActivityStatusType.ordinal().
 */
@Entity
@Table(name = "pm_activity_status")
public class ActivityStatus {

	/**
	 * The key comes from pm_activity_status_id_seq one value at a time (allocationSize 1) and is
	 * read through LenientLongType.
	 */
	@Id
	@SequenceGenerator(name = "pm_activity_status_gen", sequenceName = "pm_activity_status_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_activity_status_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "process_id")
	private String processId;
	@Column(name = "activity_id")
	private String activityId;
	@Column(name = "author_user_name")
	private String authorUserName;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_date")
	private Date createDate;
	/**
	 * Stored as the ordinal (0, 1, 2), not the name. Inserting a constant before an existing one
	 * would therefore relabel every stored row that follows it.
	 */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "status_type")
	private ActivityStatusType type;
	@Column(name = "message")
	private String message;
	@Column(name = "acceptance_time")
	private Long acceptanceTime;
	@Column(name = "check_form_accept")
	private Boolean checkFormAccept;
	/**
	 * The flag that every current-status query in ActivityStatusManager filters on.
	 * addActivityStatus resets it on the older rows of the pair before saving a new row with it
	 * set to true.
	 */
	@Column(name = "status_is_newest")
	private Boolean newest;

	/**
	 * Hibernate needs a no-argument constructor to build instances when it loads rows.
	 */
	public ActivityStatus() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getAuthorUserName() { return authorUserName; }
	public void setAuthorUserName(String authorUserName) { this.authorUserName = authorUserName; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public ActivityStatusType getType() { return type; }
	public void setType(ActivityStatusType type) { this.type = type; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Long getAcceptanceTime() { return acceptanceTime; }
	public void setAcceptanceTime(Long acceptanceTime) { this.acceptanceTime = acceptanceTime; }
	public Boolean getCheckFormAccept() { return checkFormAccept; }
	public void setCheckFormAccept(Boolean checkFormAccept) { this.checkFormAccept = checkFormAccept; }
	public Boolean getNewest() { return newest; }
	public void setNewest(Boolean newest) { this.newest = newest; }
}
