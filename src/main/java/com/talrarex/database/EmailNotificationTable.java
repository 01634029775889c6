/*
 * Maps one pm_email_notifications row linking a user name to a process type name, a task name and
 * a notification type, all stored as text. Queries look up subscriptions by comparing these
 * strings.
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
 * Subskrypcja powiadomień e-mail użytkownika dla typu procesu i zadania.
 */
@Entity
@Table(name = "pm_email_notifications")
public class EmailNotificationTable {

	/**
	 * The id comes from pm_email_notifications_id_seq, one value per insert. It accepts String or
	 * Number parameters through LenientLongType.
	 */
	@Id
	@SequenceGenerator(name = "pm_email_notifications_gen", sequenceName = "pm_email_notifications_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_email_notifications_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "sprocesstypename")
	private String SProcessTypeName;
	@Column(name = "staskname")
	private String STaskName;
	@Column(name = "susername")
	private String SUserName;
	/**
	 * The notification type is an unconstrained String, so any value a caller stores is kept as
	 * is.
	 */
	@Column(name = "snotificationtype")
	private String SNotificationType;

	public EmailNotificationTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getSProcessTypeName() { return SProcessTypeName; }
	public void setSProcessTypeName(String SProcessTypeName) { this.SProcessTypeName = SProcessTypeName; }
	public String getSTaskName() { return STaskName; }
	public void setSTaskName(String STaskName) { this.STaskName = STaskName; }
	public String getSUserName() { return SUserName; }
	public void setSUserName(String SUserName) { this.SUserName = SUserName; }
	public String getSNotificationType() { return SNotificationType; }
	public void setSNotificationType(String SNotificationType) { this.SNotificationType = SNotificationType; }
}
