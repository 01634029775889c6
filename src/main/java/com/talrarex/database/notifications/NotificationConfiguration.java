/*
 * Maps a row of pm_notification_configuration that holds one template string for each event kind:
 * activity end, process end and activity delivery. Each row is keyed by a process definition id
 * and a language. Nothing in this class reads or substitutes the placeholders inside the
 * templates.
 */
package com.talrarex.database.notifications;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Szablony powiadomień (z ${zmienna}) dla definicji procesu i języka; processDefId "default_configuration" - domyślne.
 */
@Entity
@Table(name = "pm_notification_configuration")
public class NotificationConfiguration {

	/**
	 * The id comes from pm_notification_configuration_id_seq one value at a time and passes
	 * through the LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_notification_configuration_gen", sequenceName = "pm_notification_configuration_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notification_configuration_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * Together with lang, this field is what NotificationConfigurationDAO.get can filter on, by
	 * setting both on the example object.
	 */
	@Column(name = "processdefid")
	private String processDefId;
	@Column(name = "lang")
	private String lang;
	/**
	 * The three template columns are Strings and may be null. Query-by-example skips null
	 * properties, so an example that sets only processDefId and lang places no condition on the
	 * templates.
	 */
	@Column(name = "activityend")
	private String activityEnd;
	@Column(name = "processend")
	private String processEnd;
	@Column(name = "activitydeliver")
	private String activityDeliver;

	public NotificationConfiguration() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getProcessDefId() { return processDefId; }
	public void setProcessDefId(String processDefId) { this.processDefId = processDefId; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getActivityEnd() { return activityEnd; }
	public void setActivityEnd(String activityEnd) { this.activityEnd = activityEnd; }
	public String getProcessEnd() { return processEnd; }
	public void setProcessEnd(String processEnd) { this.processEnd = processEnd; }
	public String getActivityDeliver() { return activityDeliver; }
	public void setActivityDeliver(String activityDeliver) { this.activityDeliver = activityDeliver; }
}
