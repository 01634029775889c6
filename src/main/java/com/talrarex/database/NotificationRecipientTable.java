/*
 * Maps one pm_notification_recipients row: a recipient of a notification definition, given as a
 * type and a value, plus an exclusion marker. All of them are stored as text.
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
 * Odbiorca powiadomienia.
 */
@Entity
@Table(name = "pm_notification_recipients")
public class NotificationRecipientTable {

	/**
	 * The id is generated from pm_notification_recipients_id_seq, one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_notification_recipients_gen", sequenceName = "pm_notification_recipients_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notification_recipients_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The definition reference is text, so lookups compare the definition's id in string form.
	 */
	@Column(name = "notificationdefid")
	private String notificationDefId;
	/**
	 * The type and the value together identify the recipient. This class does not interpret either
	 * one.
	 */
	@Column(name = "recipienttype")
	private String recipientType;
	@Column(name = "recipientval")
	private String recipientVal;
	/**
	 * The exclusion marker is a String, not a Boolean, so readers compare its text.
	 */
	@Column(name = "recipientexcluded")
	private String recipientExcluded;

	public NotificationRecipientTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNotificationDefId() { return notificationDefId; }
	public void setNotificationDefId(String notificationDefId) { this.notificationDefId = notificationDefId; }
	public String getRecipientType() { return recipientType; }
	public void setRecipientType(String recipientType) { this.recipientType = recipientType; }
	public String getRecipientVal() { return recipientVal; }
	public void setRecipientVal(String recipientVal) { this.recipientVal = recipientVal; }
	public String getRecipientExcluded() { return recipientExcluded; }
	public void setRecipientExcluded(String recipientExcluded) { this.recipientExcluded = recipientExcluded; }
}
