/*
 * Adds a list of uploaded files, one shared description and a new-version flag to the inherited
 * archive search fields and process and task ids.
 */
package com.valdador.pwfl.form.web.form;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Przesłanie plików z dysku do zadania.
 */
public class DocumentsUploadForm extends SearchDocumentsInArchiveWindowForm {

	/**
	 * Starts empty rather than null, so iterating works when the setter is never called.
	 */
	private List<MultipartFile> files = new ArrayList<MultipartFile>();
	private String description;
	private boolean saveAsNewVersion;

	public List<MultipartFile> getFiles() {
		return files;
	}

	public void setFiles(List<MultipartFile> files) {
		this.files = files;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSaveAsNewVersion() {
		return saveAsNewVersion;
	}

	public void setSaveAsNewVersion(boolean saveAsNewVersion) {
		this.saveAsNewVersion = saveAsNewVersion;
	}
}
