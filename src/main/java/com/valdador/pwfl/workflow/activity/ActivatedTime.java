/*
 * JPA entity for pm_activated_time that pairs an activity id with a timestamp, under an id taken
 * from a database identity column.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Czas otwarcia zadania przez użytkownika
 */
@Entity
@Table(name = "pm_activated_time")
public class ActivatedTime {

	/**
	 * With IDENTITY the id stays null on a new object until its row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * The activity is stored as its plain text id rather than as a relation, so the mapping does
	 * not check that the activity exists.
	 */
	@Column(name = "activityid")
	private String activityId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "activatedtime")
	private Date activatedTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Date getActivatedTime() {
		return activatedTime;
	}

	public void setActivatedTime(Date activatedTime) {
		this.activatedTime = activatedTime;
	}
}
