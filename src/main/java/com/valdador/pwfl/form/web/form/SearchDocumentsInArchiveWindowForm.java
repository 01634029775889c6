/*
 * Adds the ids of the process and task that opened the window to the inherited document class and
 * index criteria. Both ids start null.
 */
package com.valdador.pwfl.form.web.form;

/**
 * Dane okna wyszukiwania dokumentów w archiwum otwieranego z zadania.
 */
public class SearchDocumentsInArchiveWindowForm extends SearchDocumentsInArchiveForm {

	private String processId;
	private String activityId;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
