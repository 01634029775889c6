/*
 * Hibernate entity for a stored archive file. It holds the user-facing name, the system name under
 * a directory path, size, description, upload date, uploader, cipher settings, the document class,
 * the version record and the activity attachments. The related objects load lazily, and the cipher
 * fields and activity links are left out of Jackson JSON output. getFullPath joins path and system
 * name into the file's location on disk.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.io.File;
import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Plik archiwum (tabela pm_files). Plik leży w katalogu path pod nazwą systemFileName; fileName to nazwa
 * nadana przez użytkownika.
 */
@Entity
@Table(name = "pm_files")
public class WfFile {

	/**
	 * Ids come one at a time from the sequence pm_files_id_seq (allocationSize 1).
	 */
	@Id
	@SequenceGenerator(name = "pm_files_gen", sequenceName = "pm_files_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_files_gen")
	private Long id;

	@Column(name = "filename")
	private String fileName;

	/**
	 * The column "name" holds the system file name, not the user-facing fileName.
	 */
	@Column(name = "name")
	private String systemFileName;

	@Column(name = "path")
	private String path;

	@Column(name = "filesize")
	private Long size;

	@Column(name = "description")
	private String description;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "file_date")
	private Date fileDate;

	@Column(name = "uploader")
	private String uploader;

	/**
	 * Excluded from JSON, so it is not sent along with the file data.
	 */
	@JsonIgnore
	@Column(name = "cipheralgorithm")
	private String cipherAlgorithm;

	/**
	 * Kept out of JSON like the algorithm.
	 */
	@JsonIgnore
	@Column(name = "cipherkey")
	private String cipherKey;

	/**
	 * Lazy, so the class is loaded on first access, which needs an open Hibernate session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassid")
	private DocumentClass documentClass;

	/**
	 * Inverse side of WfFileVersion.file. With cascade ALL, saving or deleting the file also saves
	 * or deletes its version record.
	 */
	@OneToOne(mappedBy = "file", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private WfFileVersion version;

	/**
	 * Inverse side of ActivityDocument.file, lazy and without cascade, and kept out of JSON.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "file", fetch = FetchType.LAZY)
	private Set<ActivityDocument> activityDocuments;

	/**
	 * Transient, so it is not mapped to a column, and it is left out of JSON. A separator is added
	 * only when path is non-empty and does not already end with / or the platform separator. On
	 * Unix, path "/data/a" and name "x1" give "/data/a/x1", while a null or empty path gives just
	 * the system name.
	 */
	@Transient
	@JsonIgnore
	public String getFullPath() {
		String p = path == null ? "" : path;
		if (p.length() > 0 && !p.endsWith("/") && !p.endsWith(File.separator)) {
			p += File.separator;
		}
		return p + systemFileName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSystemFileName() {
		return systemFileName;
	}

	public void setSystemFileName(String systemFileName) {
		this.systemFileName = systemFileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * This primitive overload boxes the value, so a long argument needs no conversion by the
	 * caller.
	 */
	public void setSize(long size) {
		this.size = Long.valueOf(size);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public String getCipherKey() {
		return cipherKey;
	}

	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey;
	}

	public DocumentClass getDocumentClass() {
		return documentClass;
	}

	public void setDocumentClass(DocumentClass documentClass) {
		this.documentClass = documentClass;
	}

	public WfFileVersion getVersion() {
		return version;
	}

	public void setVersion(WfFileVersion version) {
		this.version = version;
	}

	public Set<ActivityDocument> getActivityDocuments() {
		return activityDocuments;
	}

	public void setActivityDocuments(Set<ActivityDocument> activityDocuments) {
		this.activityDocuments = activityDocuments;
	}
}
