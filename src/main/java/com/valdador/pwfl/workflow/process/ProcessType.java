/*
 * Mutable holder for a process definition's display name and id, with description and package id
 * optional.
 */
package com.valdador.pwfl.workflow.process;

/**
 * Typ procesu (definicja procesu z pakietu XPDL)
 */
public class ProcessType {

	private String name;
	private String processDefId;
	private String description;
	private String packageId;

	/**
	 * Description and package id stay null until their setters are called.
	 */
	public ProcessType(String name, String processDefId) {
		this.name = name;
		this.processDefId = processDefId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
