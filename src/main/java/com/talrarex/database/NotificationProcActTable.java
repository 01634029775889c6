/*
 * Maps one pm_notification_procact row, which ties a notification definition to a process
 * definition and an activity definition. All three references are strings, so a definition
 * applying to several process or activity pairs has one row per pair.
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
 * Proces/zadanie, którego dotyczy definicja powiadomienia.
 */
@Entity
@Table(name = "pm_notification_procact")
public class NotificationProcActTable {

	/**
	 * pm_notification_procact_id_seq supplies one id per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_notification_procact_gen", sequenceName = "pm_notification_procact_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notification_procact_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * This is a String column, not lenient numeric. A definition with id 7 must therefore be
	 * matched here as the text "7".
	 */
	@Column(name = "notificationdefid")
	private String notificationDefId;
	@Column(name = "processdefid")
	private String processDefId;
	/**
	 * The activity definition is stored as text next to processDefId.
	 */
	@Column(name = "activitydefid")
	private String activityDefId;

	public NotificationProcActTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNotificationDefId() { return notificationDefId; }
	public void setNotificationDefId(String notificationDefId) { this.notificationDefId = notificationDefId; }
	public String getProcessDefId() { return processDefId; }
	public void setProcessDefId(String processDefId) { this.processDefId = processDefId; }
	public String getActivityDefId() { return activityDefId; }
	public void setActivityDefId(String activityDefId) { this.activityDefId = activityDefId; }
}
