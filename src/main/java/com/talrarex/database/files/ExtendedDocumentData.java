/*
 * Extends DocumentData with three values its constructor does not set: the file's version row, a
 * newest-version flag and the user name the document was found for.
 */
package com.talrarex.database.files;

import com.talrarex.util.DocumentData;

/**
 * Dokument archiwum wraz z wersja pliku i uzytkownikiem, dla ktorego go wyszukano.
 */
public class ExtendedDocumentData extends DocumentData {

	private FileVersions fileVersions;
	/**
	 * Starts as false, and fileVersions as null, until the setters are called.
	 */
	private boolean newest;
	private String currentUser;

	public ExtendedDocumentData(long lDocumentId, long lFileId, String sExpirationDate, String sDocumentDate, int iExpired) {
		super(lDocumentId, lFileId, sExpirationDate, sDocumentDate, iExpired);
	}

	public FileVersions getFileVersions() { return fileVersions; }
	public void setFileVersions(FileVersions fileVersions) { this.fileVersions = fileVersions; }
	public boolean isNewest() { return newest; }
	public void setNewest(boolean newest) { this.newest = newest; }
	public String getCurrentUser() { return currentUser; }
	public void setCurrentUser(String currentUser) { this.currentUser = currentUser; }
}
