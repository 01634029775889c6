/*
 * Writes files to the archive: it adds a new file from a definition, checks in a new version
 * against a parent file id, and records a file's attachment to a process activity.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.IOException;

public interface FileSaver {

	WfFile addFile(DocumentDefinition definition);

	Long checkIn(DocumentDefinition fileDefinition, Long parentFileId, String comment) throws IOException, Exception;

	WfFile attachFileToProcess(Long fileId, String userName, String processId, String activityId);

	WfFile updateAttachedFileToProcess(Long fileId, Long parentFileId, String userName);
}
