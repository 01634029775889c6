/*
 * Runs the actions configured for a document's class when a document event occurs, either alone or
 * within a process.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;

public interface DocumentClassActionService {

	void executeArchiveActions(WfDocument document, DocumentEventTypes eventType);

	void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processId, String activityId);
}
