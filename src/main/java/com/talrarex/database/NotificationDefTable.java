/*
 * Maps one pm_notification_defs row holding a notification's name, its trigger condition, its
 * e-mail subject and template path, and a flag that adds the task performer as a recipient. The
 * condition type and value are both kept as text, so any day count is parsed by whoever reads the
 * row.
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
 * Definicja powiadomienia: conditionType create/deadline, conditionVal - liczba dni.
 */
@Entity
@Table(name = "pm_notification_defs")
public class NotificationDefTable {

	/**
	 * The id is generated from pm_notification_defs_id_seq. NotificationProcActTable and
	 * NotificationRecipientTable refer to it through their notificationDefId text columns.
	 */
	@Id
	@SequenceGenerator(name = "pm_notification_defs_gen", sequenceName = "pm_notification_defs_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notification_defs_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "name")
	private String name;
	/**
	 * This is plain text, and nothing here restricts it to particular values.
	 */
	@Column(name = "conditiontype")
	private String conditionType;
	/**
	 * A day count such as 3 is stored as the string "3", so comparing or adding it needs parsing
	 * first.
	 */
	@Column(name = "conditionval")
	private String conditionVal;
	@Column(name = "subject")
	private String subject;
	/**
	 * This is only a path string. The template itself is not loaded by this class.
	 */
	@Column(name = "templatepath")
	private String templatePath;
	/**
	 * The flag is a Boolean wrapper, so the column may read back as null as well as true or false.
	 */
	@Column(name = "recipientperformer")
	private Boolean recipientPerformer;

	public NotificationDefTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getConditionType() { return conditionType; }
	public void setConditionType(String conditionType) { this.conditionType = conditionType; }
	public String getConditionVal() { return conditionVal; }
	public void setConditionVal(String conditionVal) { this.conditionVal = conditionVal; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getTemplatePath() { return templatePath; }
	public void setTemplatePath(String templatePath) { this.templatePath = templatePath; }
	public Boolean getRecipientPerformer() { return recipientPerformer; }
	public void setRecipientPerformer(Boolean recipientPerformer) { this.recipientPerformer = recipientPerformer; }
}
