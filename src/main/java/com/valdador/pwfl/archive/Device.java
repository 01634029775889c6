/*
 * Maps a storage device row, a name plus a file system path, and reports the usable free space at
 * that path on demand. Directory rows refer to a device through their deviceid column.
 */
package com.valdador.pwfl.archive;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Urządzenie (ścieżka w systemie plików), na którym leżą katalogi archiwum (tabela pm_devices).
 */
@Entity
@Table(name = "pm_devices")
public class Device {

	@Id
	@SequenceGenerator(name = "pm_devices_gen", sequenceName = "pm_devices_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_devices_gen")
	private Long id;

	@Column(name = "devicename")
	private String deviceName;

	@Column(name = "devicepath")
	private String devicePath;

	/** wolne miejsce na urządzeniu w bajtach */
	@Transient
	public long getDeviceFreeSpace() {
		// A null path falls back to ".", the process working directory, so a device saved without
		// a path reports the space of that volume instead of failing.
		File f = new File(devicePath == null ? "." : devicePath);
		// A path that does not exist yields 0 rather than an error; the figure is read live on
		// each call and, being @Transient, is never stored in the table.
		return f.exists() ? f.getUsableSpace() : 0L;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}
}
