/*
 * Declares a remote service contract for outside clients. It covers logging in (optionally within
 * a domain), listing domains and a user's tasks, task definitions and process definitions, and
 * reading archive document classes and their indexes. It also covers storing index values and
 * document content in the archive, and starting processes. Save and create operations report an
 * int code, and lookups return String arrays. Methods prefixed testing step through a process
 * identified by domain, process definition name and login.
 */
package com.talrarex.services;

import java.rmi.Remote;

public interface IReleaseService extends Remote {
	public boolean LoginInSystem(String sUserName, String sPassword);

	public boolean LoginInSystemWithDomain(String sUserName, String sPassword, String sDomain);
	
	public String GetPackageId(String sPackageName);
	
	public String[] GetAllDomains();

	public String[] GetTasksForUser(String sLogin);

	public String[] GetTaskDefsForUser(String sLogin, String sDomain);

	public String[] GetProcessDefsForUser(String sLogin);
	
	/**
	 * The element type is a nested class of the implementation, so this contract depends on
	 * ReleaseServiceImpl.
	 */
	public ReleaseServiceImpl.ElementData[] GetTaskDef(String sDomain, String sProcessDefName, String sTaskDefName);

	public String[] GetArchiveDocClass(String sDomain);

	public String[] GetArchiveDocClassIndecies(String sDomain, String archiveDocClass);

	/**
	 * Index values are passed as one String array for the given archive class.
	 */
	public int SaveIndeciesInArchive(String processId, String aid, String sArchiveClass, String[] arIndecies);

	public int SaveIndeciesInArchiveVersion(String processId, String aid, String sArchiveClass, String[] arIndecies, String newVersion);

	/**
	 * Overload of the four-argument SaveIndeciesInArchive with an added flag marking the document
	 * as new.
	 */
	public int SaveIndeciesInArchive(String processId, String aid, String sArchiveClass, String[] arIndecies, boolean bIsNewDocument);

	public int SaveIndeciesInArchiveOCR(String processId, String aid, String sArchiveClass, String[] arIndecies, String sOCRText);

	public int SaveDocumentInArchive(String processId, String aid, String sArchiveClass, String sDocumentName, String sContentType,
			String sExtension, String sFullPath, byte[] arDocumentContent);

	/**
	 * Same parameters as SaveDocumentInArchive, but the content is passed as a short array instead
	 * of a byte array.
	 */
	public int SaveDocumentInArchiveShort(String processId, String aid, String sArchiveClass, String sDocumentName, String sContentType,
			String sExtension, String sFullPath, short[] arDocumentContent);

	/**
	 * The Part variants identify the target only by an archive document id and carry a single
	 * content array, in short or byte form.
	 */
	public int SaveDocumentInArchiveShortPart(String idDocumentInArchive, short[] arDocumentContent);

	public int SaveDocumentInArchivePart(String idDocumentInArchive, byte[] arDocumentContent);

	public int CreateProcess(String sDomain, String sProcessDefName, String sLogin, String[] arValues);

	/**
	 * Overload of CreateProcess with the added bWithResultVars flag.
	 */
	public int CreateProcess(String sDomain, String sProcessDefName, String sLogin, String[] arValues, boolean bWithResultVars);

	/**
	 * @encdoc Metoda zwraca tablicę z metadanymi kolumn indexów z celem
	 *         zmapowania:indeks[pole, nazwa klasy dokumentu, nazwa indesksu,
	 *         opis indeksu]
	 */
	public String[] GetIndexesMetaData(); 
	
	/**
	 * Unlike CreateProcess, this testing counterpart returns a String.
	 */
	public String testingCreateProcess(String sDomain, String sProcessDefName, String sLogin, String[] arValues);

	public String testingGetActivityID(String sDomain, String sProcessDefName, String sLogin);

	public int testingAcceptActivity(String sDomain, String sProcessDefName, String sLogin, String sAssignment, String sAction, String[] arValues);

	public String testingGetConditions(String sDomain, String sProcessDefName, String sLogin);

	public String testingGetActivityState(String sDomain, String sProcessDefName, String sLogin, String sAssignment);

	public String testingGetProcessState(String sDomain, String sProcessDefName, String sLogin);
}
