/*
 * Maps one row of pm_user_notifications to a bean that holds a message from a sender to a
 * receiver, a failure flag and a creation timestamp. The mapping annotations sit on the fields, so
 * Hibernate reads and writes the fields directly and creates instances through the no-argument
 * constructor.
 */
package com.talrarex.database.notifications;

import com.talrarex.database.LenientLongType;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.annotations.Type;

/**
 * Powiadomienie systemowe dla użytkownika.
 */
@Entity
@Table(name = "pm_user_notifications")
public class Notification {

	/**
	 * The id is drawn from pm_user_notifications_id_seq one value per insert, because
	 * allocationSize is 1, so a new entity gets its id when it is saved. The value passes through
	 * the LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_user_notifications_gen", sequenceName = "pm_user_notifications_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_user_notifications_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "receiver")
	private String receiver;
	@Column(name = "sender")
	private String sender;
	@Column(name = "message")
	private String message;
	/**
	 * This is a primitive boolean, so it cannot represent NULL and starts as false on a new
	 * object.
	 */
	@Column(name = "failure")
	private boolean failure;
	/**
	 * The column stores both date and time. The getter returns the stored mutable Date instance
	 * itself.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creationdate")
	private Date creationDate;

	public Notification() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getReceiver() { return receiver; }
	public void setReceiver(String receiver) { this.receiver = receiver; }
	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public boolean isFailure() { return failure; }
	public void setFailure(boolean failure) { this.failure = failure; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
}
