/*
 * Mutable carrier for one archive search hit. DocumentsService.searchInArchive fills it from a
 * document and that document's file, and it is then returned to the form's search window.
 */
package com.valdador.pwfl.form.dto.documents;

import java.util.Date;
import java.util.Map;

/**
 * Dokument znaleziony w archiwum (okno wyszukiwania na formularzu).
 */
public class ArchiveDocumentDto {

	/**
	 * Id of the file row. documentId is a separate key, and both are set from the same search hit.
	 */
	private Long fileId;
	private Long documentId;
	private Long documentClassId;
	private String fileName;
	private String description;
	private String uploader;
	private Date fileDate;
	/**
	 * Index values keyed by index name, in the order the document lists its indexes. When
	 * DocumentsService fills this field, it is an empty map rather than null.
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

	public Map<String, Object> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<String, Object> indexes) {
		this.indexes = indexes;
	}
}
