/*
 * JPA entity for pm_comments, one comment row keyed by process id with the activity and user it
 * belongs to; ids come one at a time from pm_comments_id_seq.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import org.hibernate.annotations.Type;

/**
 * Komentarz do procesu; timestamp w ms.
 */
@Entity
@Table(name = "pm_comments")
public class CommentsTable {

	@Id
	@SequenceGenerator(name = "pm_comments_gen", sequenceName = "pm_comments_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_comments_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * processId and activityId are plain strings without relation mapping.
	 */
	@Column(name = "processid")
	private String processId;
	@Column(name = "activityid")
	private String activityId;
	@Column(name = "userid")
	private String userId;
	@Column(name = "comment")
	private String comment;
	/**
	 * Milliseconds as a plain Long, so any conversion to a date happens in the callers.
	 */
	@Column(name = "timestamp")
	private Long timestamp;
	@Transient
	private boolean bCanDelete;

	public CommentsTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Long getTimestamp() { return timestamp; }
	public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
	public boolean isBCanDelete() { return bCanDelete; }
	public void setBCanDelete(boolean bCanDelete) { this.bCanDelete = bCanDelete; }
}
