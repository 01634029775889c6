/*
 * Struts form bean for checking in a new version of a file: Struts fills it from request
 * parameters through the setters, and the handling action reads the uploaded FormFile, the target
 * file id, the description and comment, a forward name and the process and activity ids through
 * the getters.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Wgranie nowej wersji pliku (check-in).
 */
public class CheckInFileForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The uploaded file, the file id and the texts are only held here; nothing in this class
	 * checks them, so an empty upload or a null fileId reaches the action unchanged.
	 */
	private FormFile theFile;
	private Long fileId;
	private String description;
	private String comment;
	private String forward;
	private String processId;
	private String activityId;

	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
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

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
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
