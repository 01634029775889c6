/*
 * Mutable settings for creating a process: the package and definition ids, the creator's
 * credentials, the initial variables, and whether the process starts at once.
 */
package com.valdador.pwfl.workflow.process.util;

import java.util.Map;

/**
 * Definicja tworzonego procesu
 */
public class ProcessBuilderDefinition {

	private String packageId;
	private String processDefId;
	private String creator;
	private String creatorPassword;
	private Map<String, Object> variables;
	/**
	 * Defaults to true when setAutoStart is never called.
	 */
	private boolean autoStart = true;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorPassword() {
		return creatorPassword;
	}

	public void setCreatorPassword(String creatorPassword) {
		this.creatorPassword = creatorPassword;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	/**
	 * The map reference is stored as given, not copied, so later changes made by the caller show
	 * through.
	 */
	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	@Override
	public String toString() {
		// creatorPassword and variables are left out of the text, so printing or logging this
		// object shows neither the password nor the variable values.
		return "ProcessBuilderDefinition [packageId=" + packageId + ", processDefId=" + processDefId + ", creator="
				+ creator + ", autoStart=" + autoStart + "]";
	}
}
