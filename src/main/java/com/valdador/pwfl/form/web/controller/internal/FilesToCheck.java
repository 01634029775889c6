/*
 * Plain bean pairing a document class id with a list of file metadata entries, each exposed
 * through a getter and setter.
 */
package com.valdador.pwfl.form.web.controller.internal;

import java.util.List;

public class FilesToCheck {
	
	private Long documentClassId;
	private List<FileMetaData> files;
	
	public Long getDocumentClassId() {
		return documentClassId;
	}
	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}
	public List<FileMetaData> getFiles() {
		return files;
	}
	public void setFiles(List<FileMetaData> files) {
		this.files = files;
	}

}
