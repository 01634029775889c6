/*
 * Looks up document class actions for an event type, either by document class id or by process
 * definition id.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;

import java.util.List;

public interface DocumentClassActionFinder {

	List<DocumentClassAction> findByDocumentClass(Long documentClassId, DocumentEventTypes eventType);

	List<DocumentClassAction> findDocumentClassActionByProcessDefId(String processDefId, DocumentEventTypes eventType);
}
