/*
 * Carries a process id and a tasks value for the process history page; both start as null.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Historia procesu.
 */
public class ProcessHistoryForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String processId;
	private String tasks;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getTasks() {
		return tasks;
	}

	public void setTasks(String tasks) {
		this.tasks = tasks;
	}
}
