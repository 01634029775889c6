/*
 * Hibernate entity for one version of an archive file, stored in pm_file_versions. Each row links
 * to its own file, to the parent file it came from and to the newest file of the chain. It also
 * records the version number, a state stored as text, and the check-out, check-in and replace
 * users, dates and comment. The two-argument constructor builds the first version of a new file.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Wersja pliku archiwum (tabela pm_file_versions). Wszystkie wersje dokumentu wskazują najnowszy plik
 * (newestFile); parentFile to poprzednia wersja.
 */
@Entity
@Table(name = "pm_file_versions")
public class WfFileVersion {

	/**
	 * A state is stored by its toString text in the string column state, for example
	 * "STATE_READY".
	 */
	public enum State {
		STATE_READY, STATE_EDIT
	}

	@Id
	@SequenceGenerator(name = "pm_file_versions_gen", sequenceName = "pm_file_versions_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_file_versions_gen")
	private Long id;

	/**
	 * Owning side of the one-to-one with WfFile.version, through the column fileid.
	 */
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fileid")
	private WfFile file;

	/**
	 * Many versions can share one parent. The first-version constructor leaves this null.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_fileid")
	private WfFile parentFile;

	/**
	 * Many versions can point to the same newest file, through the column newest_fileid.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "newest_fileid")
	private WfFile newestFile;

	/**
	 * Primitive int, so a record built with the no-argument constructor holds 0 until it is set.
	 */
	@Column(name = "version")
	private int version;

	@Column(name = "state")
	private String state;

	@Column(name = "checkout_user")
	private String checkOutUserName;

	@Column(name = "checkin_user")
	private String checkInUserName;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "checkout_date")
	private Date checkOutDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "checkin_date")
	private Date checkInDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "replace_date")
	private Date replaceDate;

	@Column(name = "version_comment")
	private String comment;

	public WfFileVersion() {
	}

	/**
	 * Pierwsza wersja nowego pliku.
	 */
	public WfFileVersion(WfFile file, String userName) {
		// A first version is its own newest file and has no parent. It is numbered 1, is in the
		// ready state rather than checked out, and is checked in now by the given user.
		this.file = file;
		this.newestFile = file;
		this.version = 1;
		this.state = State.STATE_READY.toString();
		this.checkInUserName = userName;
		this.checkInDate = new Date();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public WfFile getFile() {
		return file;
	}

	public void setFile(WfFile file) {
		this.file = file;
	}

	public WfFile getParentFile() {
		return parentFile;
	}

	public void setParentFile(WfFile parentFile) {
		this.parentFile = parentFile;
	}

	public WfFile getNewestFile() {
		return newestFile;
	}

	public void setNewestFile(WfFile newestFile) {
		this.newestFile = newestFile;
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

	public String getCheckInUserName() {
		return checkInUserName;
	}

	public void setCheckInUserName(String checkInUserName) {
		this.checkInUserName = checkInUserName;
	}

	public Date getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public Date getReplaceDate() {
		return replaceDate;
	}

	public void setReplaceDate(Date replaceDate) {
		this.replaceDate = replaceDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
