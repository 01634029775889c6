/*
 * Service for archive files. It covers deletion, detaching from processes and activities, reading
 * and changing index values, and converting index maps between types, ids and names. It also
 * handles check-out and check-in of versions, loading of files with optional joins, user actions
 * on a file and access to the file content. Index maps are keyed either by index id (Long) or by
 * index name (String), and convertIndexNames and convertIndexIds translate between the two for a
 * given document class.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface FileService {

	void delete(WfFile file);

	void detachFileFromProcess(Long fileId, String processId);

	void detachFileFromActivity(Long fileId, String processId, String activityId);

	void detachFilesFromActivity(List<Long> fileIds, String processId, String activityId);

	void deleteFile(Long fileId);

	/**
	 * Both ids are primitive longs here, so null cannot be passed, unlike getFileIndexes.
	 */
	Map<String, Object> getIndexData(long fileId, long dcId);

	Map<Long, Object> getFileIndexes(Long fileId, Long dcId);

	void changeFileIndexes(Long fileId, Map<Long, Object> indexes);

	void changeFileIndexes(Long fileId, Map<Long, Object> indexes, boolean saveAsNewVersion);

	WfFileVersion getVersionForFile(Long fileId);

	WfFileVersion getFileVersion(Long id);

	Map<Long, Object> convertIndexTypes(Map<Long, Object> indexes, long documentClassId);

	Map<Long, Object> convertIndexTypes(Map<Long, Object> indexes, long documentClassId, boolean addMissing);

	Map<Long, Object> convertIndexNames(Map<String, Object> indexes, long documentClassId);

	Map<String, Object> convertIndexIds(Map<Long, Object> indexes, long documentClassId);

	void checkOut(Long fileId, String userName);

	void cancelCheckOut(Long fileId);

	Long checkIn(DocumentDefinition fileDefinition, Long parentFileId, String comment) throws Exception;

	FileSaver getFileSaver();

	WfFile getFile(Long fileId, String... joins);

	void updateFile(WfFile file);

	List<FileAction> getFileActions(String userName, WfFile wfFile);

	InputStream getFileInputStream(Long fileId);
}
