/*
 * JPA entity for pm_activated_time, holding one timestamp per row for an activity id, with ids
 * taken one at a time from pm_activated_time_id_seq.
 */
package com.talrarex.database;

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
 * Czas otwarcia zadania (HQL "ActivatedTimeTable").
 */
@Entity
@Table(name = "pm_activated_time")
public class ActivatedTimeTable {

	@Id
	@SequenceGenerator(name = "pm_activated_time_gen", sequenceName = "pm_activated_time_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_activated_time_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * Activity ids are plain strings and the mapping declares no unique constraint, so several
	 * rows per activity are possible.
	 */
	@Column(name = "activityid")
	private String activityId;
	/**
	 * TIMESTAMP keeps the time of day as well as the date when the value is stored and loaded.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "activatedtime")
	private Date activatedTime;

	public ActivatedTimeTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public Date getActivatedTime() { return activatedTime; }
	public void setActivatedTime(Date activatedTime) { this.activatedTime = activatedTime; }
}
