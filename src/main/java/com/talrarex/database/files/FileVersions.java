/*
 * Hibernate entity for pm_file_versions: a version entry for an archive file. It links a file id
 * to the id of the newest file, and holds a version number, a state string and the user holding a
 * checkout.
 */
package com.talrarex.database.files;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Wersja pliku archiwum.
 */
@Entity
@Table(name = "pm_file_versions")
public class FileVersions {

	@Id
	@SequenceGenerator(name = "pm_file_versions_gen", sequenceName = "pm_file_versions_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_file_versions_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Type(type = LenientLongType.NAME)
	@Column(name = "fileid")
	private Long fileid;
	@Type(type = LenientLongType.NAME)
	@Column(name = "newest_fileid")
	private Long newest_fileid;
	@Column(name = "version")
	private Integer version;
	/**
	 * A plain String column. The State enum below is not bound to it by any annotation.
	 */
	@Column(name = "state")
	private String state;
	@Column(name = "checkout_user")
	private String checkout_user;

	public FileVersions() {
	}

	/**
	 * Possible states as enum constants. Nothing in this class converts between them and the state
	 * string.
	 */
	public enum State {
		STATE_READY, STATE_EDIT
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getFileid() { return fileid; }
	public void setFileid(Long fileid) { this.fileid = fileid; }
	public Long getNewest_fileid() { return newest_fileid; }
	public void setNewest_fileid(Long newest_fileid) { this.newest_fileid = newest_fileid; }
	public Integer getVersion() { return version; }
	public void setVersion(Integer version) { this.version = version; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCheckout_user() { return checkout_user; }
	public void setCheckout_user(String checkout_user) { this.checkout_user = checkout_user; }
}
