/*
 * Hibernate entity for table pm_license that holds one uploaded license as three raw byte columns
 * plus an identity-generated id; it has no behaviour of its own.
 */
package com.valdador.pwfl.license;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Wgrana licencja: zaszyfrowane dane, klucz publiczny z pliku licencji i zaszyfrowane daty.
 */
@Entity
@Table(name = "pm_license")
public class License {

	/**
	 * The database assigns the id on insert, so it stays null on a new object until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "licensedata")
	private byte[] licenseData;

	@Column(name = "publickey")
	private byte[] publicKey;

	@Column(name = "dates")
	private byte[] dates;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public byte[] getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(byte[] licenseData) {
		this.licenseData = licenseData;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getDates() {
		return dates;
	}

	public void setDates(byte[] dates) {
		this.dates = dates;
	}
}
