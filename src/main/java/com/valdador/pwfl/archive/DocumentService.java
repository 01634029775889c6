/*
 * Declares document operations: lookup by file id, creation from a definition, index value updates
 * and attachment to a process activity.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

public interface DocumentService {

	WfDocument getDocument(Long fileId);

	WfDocument addDocument(DocumentDefinition definition);

	void updateDocument(WfDocument document);

	void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId);
}
