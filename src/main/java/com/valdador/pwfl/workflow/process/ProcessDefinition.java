/*
 * Maps a row of the engine table processdefinitions, keyed by the engine's object id (oid).
 * ProcessEntity references it lazily through its processdefinition column, and ProcessDaoImpl
 * reads processdefinitionid from this table to name a process's index table.
 */
package com.valdador.pwfl.workflow.process;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Definicja procesu z tabeli silnika processdefinitions
 */
@Entity
@Table(name = "processdefinitions")
public class ProcessDefinition {

	/**
	 * No generator is declared, so the id must be assigned before persisting.
	 */
	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "name")
	private String name;

	@Column(name = "packageid")
	private String packageId;

	@Column(name = "processdefinitionid")
	private String processDefinitionId;

	/**
	 * The version is kept as text, not as a number.
	 */
	@Column(name = "processdefinitionversion")
	private String processDefinitionVersion;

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

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionVersion() {
		return processDefinitionVersion;
	}

	public void setProcessDefinitionVersion(String processDefinitionVersion) {
		this.processDefinitionVersion = processDefinitionVersion;
	}
}
