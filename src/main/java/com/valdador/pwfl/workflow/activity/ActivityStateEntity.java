/*
 * Read mapping of the engine's activitystates table; ActivityEntity joins it through its state
 * column and turns its name into an ActivityState.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stan zadania z tabeli silnika activitystates
 */
@Entity
@Table(name = "activitystates")
public class ActivityStateEntity {

	@Id
	@Column(name = "oid")
	private Long objectId;

	/**
	 * Must be one of the engine names listed in ActivityState, otherwise ActivityEntity.getState
	 * throws.
	 */
	@Column(name = "name")
	private String name;

	@Column(name = "keyvalue")
	private String keyValue;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
}
