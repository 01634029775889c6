/*
 * One row of the task's documents table. DocumentsService.getAll builds it from a document, its
 * file, the name of its class and, when the file has one, its version record.
 */
package com.valdador.pwfl.form.dto.documents;

import java.util.Date;
import java.util.Map;

/**
 * Wiersz tabeli dokumentów zadania na formularzu.
 */
public class TableDocumentDto {

	private Long fileId;
	private Long documentId;
	private Long documentClassId;
	/**
	 * Null when the document's class id no longer resolves to a document class.
	 */
	private String documentClassName;
	private String fileName;
	private String description;
	private String uploader;
	private Date fileDate;
	private Long size;
	/**
	 * Stays 0 when the file has no version record, because getAll sets the version fields only
	 * when a version record exists.
	 */
	private int version;
	/**
	 * Like version, this stays at its default (null) when the file has no version record.
	 */
	private String state;
	private String checkOutUserName;
	/**
	 * True when the file was added in the activity being shown, even if the row came from the
	 * whole-process list.
	 */
	private boolean addedHere;
	/**
	 * Index values by index name; never null when built by getAll.
	 */
	private Map<String, Object> indexes;

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public Long getDocumentClassId() {
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}

	public String getDocumentClassName() {
		return documentClassName;
	}

	public void setDocumentClassName(String documentClassName) {
		this.documentClassName = documentClassName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCheckOutUserName() {
		return checkOutUserName;
	}

	public void setCheckOutUserName(String checkOutUserName) {
		this.checkOutUserName = checkOutUserName;
	}

	public boolean isAddedHere() {
		return addedHere;
	}

	public void setAddedHere(boolean addedHere) {
		this.addedHere = addedHere;
	}

	public Map<String, Object> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<String, Object> indexes) {
		this.indexes = indexes;
	}
}
