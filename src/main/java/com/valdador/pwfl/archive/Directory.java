/*
 * Maps an archive directory row: a name, a stored size, an optional threshold, the device it lives
 * on and an optional parent directory. Both references are lazy, so reading device or rootDir
 * outside an open Hibernate session needs them initialized first, for instance with
 * DocumentClassServiceImpl.fetch and a property name.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Katalog archiwum na urządzeniu, może leżeć w katalogu nadrzędnym (tabela pm_directories).
 */
@Entity
@Table(name = "pm_directories")
public class Directory {

	@Id
	@SequenceGenerator(name = "pm_directories_gen", sequenceName = "pm_directories_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_directories_gen")
	private Long id;

	@Column(name = "directoryname")
	private String directoryName;

	/**
	 * Primitive long, so this field cannot hold a null column value, unlike directoryThreshold,
	 * which stays null when unset.
	 */
	@Column(name = "directorysize")
	private long directorySize;

	@Column(name = "directorythreshold")
	private Long directoryThreshold;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "deviceid")
	private Device device;

	/**
	 * Self-reference to another pm_directories row through rootdirid; null means the directory has
	 * no parent, and chains of these links form a directory tree.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "rootdirid")
	private Directory rootDir;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public long getDirectorySize() {
		return directorySize;
	}

	public void setDirectorySize(long directorySize) {
		this.directorySize = directorySize;
	}

	public Long getDirectoryThreshold() {
		return directoryThreshold;
	}

	public void setDirectoryThreshold(Long directoryThreshold) {
		this.directoryThreshold = directoryThreshold;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Directory getRootDir() {
		return rootDir;
	}

	public void setRootDir(Directory rootDir) {
		this.rootDir = rootDir;
	}
}
