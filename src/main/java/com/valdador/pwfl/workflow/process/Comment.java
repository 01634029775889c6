/*
 * JPA entity for one row of pm_comments: a comment's text with its process, activity, user and a
 * timestamp in milliseconds. CommentServiceImpl saves these rows and lists them per process
 * ordered by timestamp.
 */
package com.valdador.pwfl.workflow.process;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Komentarz do procesu (dodany w zadaniu), timestamp w milisekundach
 */
@Entity
@Table(name = "pm_comments")
public class Comment {

	/**
	 * Generated by a database identity column, so it is null until the entity is saved and set by
	 * Hibernate on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "processid")
	private String processId;

	@Column(name = "activityid")
	private String activityId;

	@Column(name = "userid")
	private String userId;

	@Column(name = "comment")
	private String comment;

	/**
	 * Epoch milliseconds; CommentServiceImpl sorts a process's comments ascending on this column.
	 */
	@Column(name = "timestamp")
	private Long timestamp;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
