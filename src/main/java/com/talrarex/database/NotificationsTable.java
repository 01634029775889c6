/*
 * Maps one pm_notifications row: a notification of a given definition for a process and activity.
 * It records in one text column which users it has reached.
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
 * Powiadomienie zaplanowane dla procesu/zadania; recipientUserIds - lista odbiorców, którym wysłano.
 */
@Entity
@Table(name = "pm_notifications")
public class NotificationsTable {

	/**
	 * pm_notifications_id_seq provides the id, fetched one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_notifications_gen", sequenceName = "pm_notifications_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notifications_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The process and activity ids are stored as text. Together with notificationDefId they
	 * identify what the row is about.
	 */
	@Column(name = "processid")
	private String processId;
	@Column(name = "activityid")
	private String activityId;
	@Column(name = "notificationdefid")
	private String notificationDefId;
	/**
	 * The user ids are held in a single String column, so adding a recipient means rewriting the
	 * whole value and any separator format is left to callers.
	 */
	@Column(name = "recipientuserids")
	private String recipientUserIds;

	public NotificationsTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getNotificationDefId() { return notificationDefId; }
	public void setNotificationDefId(String notificationDefId) { this.notificationDefId = notificationDefId; }
	public String getRecipientUserIds() { return recipientUserIds; }
	public void setRecipientUserIds(String recipientUserIds) { this.recipientUserIds = recipientUserIds; }
}
