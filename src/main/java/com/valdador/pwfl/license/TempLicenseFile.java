/*
 * Process-wide singleton that holds the data and public key of the last license file read. Its
 * accessors synchronize on the single instance, and each setter overwrites the previous value.
 */
package com.valdador.pwfl.license;

/**
 * Dane ostatnio odczytanego pliku licencji (przed zapisem do bazy).
 */
public class TempLicenseFile {

	private static final TempLicenseFile INSTANCE = new TempLicenseFile();

	private byte[] licenseData;
	private byte[] publicKey;

	public static TempLicenseFile getInstance() {
		return INSTANCE;
	}

	public synchronized byte[] getLicenseData() {
		return licenseData;
	}

	public synchronized void setLicenseData(byte[] licenseData) {
		this.licenseData = licenseData;
	}

	public synchronized byte[] getPublicKey() {
		return publicKey;
	}

	public synchronized void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
}
