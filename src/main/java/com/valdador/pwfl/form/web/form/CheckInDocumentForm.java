/*
 * Request-bound holder for a check-in: the uploaded file, the id of the file it replaces, a
 * free-text description and comment, and the ids of the process and task it belongs to. Every
 * field starts null. parentFileId is a boxed Long, so an absent value stays null rather than
 * becoming zero.
 */
package com.valdador.pwfl.form.web.form;

import org.springframework.web.multipart.MultipartFile;

/**
 * Zwrócenie zmienionego pliku (nowa wersja pliku pobranego do zmiany).
 */
public class CheckInDocumentForm {

	private MultipartFile file;
	/**
	 * Identifies the earlier file that this upload becomes a new version of.
	 */
	private Long parentFileId;
	private String description;
	private String comment;
	private String processId;
	private String activityId;

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	public Long getParentFileId() {
		return parentFileId;
	}

	public void setParentFileId(Long parentFileId) {
		this.parentFileId = parentFileId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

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
