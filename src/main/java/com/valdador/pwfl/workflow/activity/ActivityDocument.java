/*
 * JPA entity for pm_activity_document that links an archive file and one of its versions to an
 * activity and its process, with the adding user, the time and the addedHere flag.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Dokument (plik archiwum) dołączony do zadania procesu
 */
@Entity
@Table(name = "pm_activity_document")
public class ActivityDocument {

	/**
	 * With IDENTITY the id stays null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * All relations are lazy, so reading activity, process, file, version or user after the
	 * session has closed can raise a lazy-initialization exception.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "activity")
	private ActivityEntity activity;

	/**
	 * The process has its own column rather than being read through activity, so whoever writes
	 * the row must keep the two consistent.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "process")
	private ProcessEntity process;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fileid")
	private WfFile file;

	/**
	 * Stored next to file, this points to one WfFileVersion, fixing which version of the file the
	 * row refers to.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fileversionid")
	private WfFileVersion version;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "userid")
	private User user;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "adddate")
	private Date date;

	/**
	 * A primitive boolean cannot hold SQL NULL, so a row with NULL in addedhere fails to load.
	 */
	@Column(name = "addedhere")
	private boolean addedHere;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ActivityEntity getActivity() {
		return activity;
	}

	public void setActivity(ActivityEntity activity) {
		this.activity = activity;
	}

	public ProcessEntity getProcess() {
		return process;
	}

	public void setProcess(ProcessEntity process) {
		this.process = process;
	}

	public WfFile getFile() {
		return file;
	}

	public void setFile(WfFile file) {
		this.file = file;
	}

	public WfFileVersion getVersion() {
		return version;
	}

	public void setVersion(WfFileVersion version) {
		this.version = version;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isAddedHere() {
		return addedHere;
	}

	public void setAddedHere(boolean addedHere) {
		this.addedHere = addedHere;
	}
}
