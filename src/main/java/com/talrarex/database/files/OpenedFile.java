/*
 * Hibernate entity for pm_opened_files: a record that a user opened an archive file within a given
 * session, with the file name and the time it was opened. OpenedFilesManager looks these up by
 * file, user and session id, and saves or merges them.
 */
package com.talrarex.database.files;

import com.talrarex.database.LenientLongType;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.annotations.Type;

/**
 * Plik otwarty przez użytkownika w sesji.
 */
@Entity
@Table(name = "pm_opened_files")
public class OpenedFile {

	@Id
	@SequenceGenerator(name = "pm_opened_files_gen", sequenceName = "pm_opened_files_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_opened_files_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * A plain Long with default Hibernate typing, unlike the id, which goes through
	 * LenientLongType.
	 */
	@Column(name = "fileid")
	private Long fileId;
	@Column(name = "username")
	private String username;
	@Column(name = "filename")
	private String fileName;
	/**
	 * Together with fileId and username, this is the lookup key used by OpenedFilesManager.isOpen.
	 */
	@Column(name = "sessionid")
	private String sessionId;
	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dateofopen")
	private Date dateOfOpen;

	/**
	 * Hibernate uses this constructor when it loads rows; every field starts as null.
	 */
	public OpenedFile() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getFileId() { return fileId; }
	public void setFileId(Long fileId) { this.fileId = fileId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public Date getDateOfOpen() { return dateOfOpen; }
	public void setDateOfOpen(Date dateOfOpen) { this.dateOfOpen = dateOfOpen; }
}
