/*
 * Document event handler that copies task process variables into a document's index values. It
 * finds the task by process and activity id within the given transaction, reads its process
 * context, and for each pair from the action's mapping takes the named variable if the context has
 * it. All collected values are then written for the event's document in a single update.
 */
package com.talrarex.util.documents.handlers;

import com.talrarex.database.DBManagement;
import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.talrarex.util.CoreTools;
import com.talrarex.util.DocumentData;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.documents.DocumentEvent;
import com.valdador.pwfl.archive.DocumentClassAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.client.wfmodel.WfActivity;

/**
 * Przepisuje wartości zmiennych zadania do indeksów dokumentu; wartość akcji to odwzorowanie
 * "idIndeksu=idZmiennej&amp;...".
 */
public class RewriteIdxFromActivityToDoc implements DocumentEventHandler {

    private static Logger log = Logger.getLogger(RewriteIdxFromActivityToDoc.class);

    private final String activityId;
    private final String processId;
    /**
     * The action's value holds the index-to-variable mapping text read on each event.
     */
    private final DocumentClassAction action;

    public RewriteIdxFromActivityToDoc(String activityId, String processId, DocumentClassAction action) {
        this.activityId = activityId;
        this.processId = processId;
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    public void handleEvent(WfActivityTransaction transaction, DocumentEvent event) throws Exception {
        DocumentData document = event.getDocument();
        WfActivity activity = SharkFunctions.getWfActivity(transaction, processId, activityId);
        // A task that can't be found is only logged; the document is left unchanged.
        if (activity == null) {
            log.warn("Brak zadania " + activityId + " procesu " + processId);
            return;
        }
        Map<String, Object> context = activity.process_context(transaction);
        HashMap<String, Object> indexes = new HashMap<String, Object>();
        // Each entry's key is used as the index id and its value as the context variable name.
        for (Map.Entry<String, String> mapping : CoreTools.getReverseMappingForAction(action.getValue()).entrySet()) {
            // Variables absent from the context are skipped, so those indexes are not touched; a
            // variable present with a null value is still passed on as null.
            if (context.containsKey(mapping.getValue())) {
                indexes.put(mapping.getKey(), context.get(mapping.getValue()));
            }
        }
        // No database call when no mapped variable was found.
        if (!indexes.isEmpty()) {
            DBManagement.UpdateIndeciesToDB(indexes, String.valueOf(document.getLDocClassId()), String.valueOf(document.getLDocumentId()));
        }
    }
}
