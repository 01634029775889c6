/*
 * Mutable input bean for creating or versioning an archive document, passed to
 * DocumentService.addDocument and to FileSaver.addFile and checkIn. It carries the file name,
 * description, user, document class id, content stream, index values keyed by index id, the
 * new-version flag, an optional process and activity, and OCR text.
 */
package com.valdador.pwfl.archive.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Dane nowego dokumentu archiwum: plik, klasa, indeksy (id indeksu - wartość) i opcjonalnie proces/zadanie.
 */
public class DocumentDefinition {

	private String fileName;
	private String description;
	private String userName;
	private Long documentClassId;
	/**
	 * DocumentServiceImpl may replace this stream with a buffered wrapper during its size check,
	 * so later readers must take it from getInputStream rather than keep the stream first passed
	 * in.
	 */
	private InputStream inputStream;
	/**
	 * Starts as an empty map, so getIndexes returns a map unless setIndexes was given null.
	 */
	private Map<Long, Object> indexes = new HashMap<Long, Object>();
	/**
	 * Defaults to false when not set.
	 */
	private boolean saveAsNewVersion;
	private String processId;
	private String activityId;
	private String OCRContent;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getDocumentClassId() {
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public Map<Long, Object> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<Long, Object> indexes) {
		this.indexes = indexes;
	}

	public boolean isSaveAsNewVersion() {
		return saveAsNewVersion;
	}

	public void setSaveAsNewVersion(boolean saveAsNewVersion) {
		this.saveAsNewVersion = saveAsNewVersion;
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

	public String getOCRContent() {
		return OCRContent;
	}

	public void setOCRContent(String OCRContent) {
		this.OCRContent = OCRContent;
	}
}
