/*
 * Executes document class actions for an event; both entry points load the actions of the
 * document's class for that event through DocumentClassActionFinder. Archive events run only
 * script actions, while process events also copy process variables into document indexes when an
 * action's value names the process's definition. Index rewriting reads the process context from
 * ProcessService, resolves index names on the class loaded with its indexes, and writes the values
 * through FileService.changeFileIndexes. A failing script is logged and does not stop the later
 * actions.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.DocumentData;
import com.talrarex.util.documents.DocumentEvent;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentEventHandler;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Uruchamia akcje klas dokumentów dla zdarzeń dokumentu: przepisanie zmiennych procesu do indeksów dokumentu
 * (mapowanie value2: indeks=zmienna&amp;...) albo skrypt (klasa DocumentEventHandler w value).
 */
@Service("documentClassActionService")
@Transactional
public class DocumentClassActionServiceImpl implements DocumentClassActionService {

	private static Logger log = Logger.getLogger(DocumentClassActionServiceImpl.class);

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private DocumentClassActionFinder actionFinder;

	@Autowired
	private DocumentClassService documentClassService;

	@Autowired
	private FileService fileService;

	@Autowired
	private ProcessService processService;

	@Override
	public void executeArchiveActions(WfDocument document, DocumentEventTypes eventType) {
		// Only run-script actions fire for archive events; rewrite actions need a process id to
		// read variables from, and this path has none.
		for (DocumentClassAction action : actionFinder.findByDocumentClass(document.getDocumentClassId(), eventType)) {
			if (action.getHandlerType() == DocumentClassAction.HandlerType.RUN_SCRIPT) {
				runScript(action, document, eventType);
			}
		}
	}

	@Override
	public void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processId,
			String activityId) {
		// Looked up once before the loop, so every rewrite action is compared against the same
		// definition id.
		String processDefId = getProcessDefId(processId);
		List<DocumentClassAction> actions = actionFinder.findByDocumentClass(document.getDocumentClassId(), eventType);
		for (DocumentClassAction action : actions) {
			if (action.getHandlerType() == DocumentClassAction.HandlerType.RUN_SCRIPT) {
				runScript(action, document, eventType);
			} else if (StringUtils.equals(action.getValue(), processDefId)) {
				rewriteIndexes(action, document, processId);
			}
		}
	}

	private String getProcessDefId(String processId) {
		// Native SQL on the processes table; uniqueResult gives null when no process has that id,
		// and any other value is turned into a String whatever column type the driver returns.
		Object pdef = sessionFactory.getCurrentSession()
				.createSQLQuery("select pdefname from processes where id = :processId")
				.setString("processId", processId).uniqueResult();
		return pdef == null ? null : pdef.toString();
	}

	private void rewriteIndexes(DocumentClassAction action, WfDocument document, String processId) {
		// A blank mapping means there is nothing to copy, so the process context is never read.
		if (StringUtils.isBlank(action.getValue2())) {
			return;
		}
		Map<String, Object> context = processService.getProcessContext(processId);
		DocumentClass dc = documentClassService.get(document.getDocumentClassId(), "indexes");
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		// The mapping has the form index=variable, with pairs joined by &. For example,
		// "nr=invoiceNo&7=amount" copies the variable invoiceNo into the index named nr and the
		// variable amount into the index with id 7.
		for (String set : action.getValue2().split("&")) {
			String[] pair = set.split("=");
			// A pair without "=" is skipped; with more than one "=", only the first two parts are
			// used.
			if (pair.length < 2) {
				continue;
			}
			Long indexId = findIndexId(dc, pair[0]);
			// Variables absent from the context are skipped, but a variable that is present with a
			// null value is copied as null.
			if (indexId != null && context.containsKey(pair[1])) {
				Object value = context.get(pair[1]);
				// Numbers and dates keep their type, and every other value is converted with
				// toString before it is stored.
				indexes.put(indexId, value instanceof Number || value instanceof java.util.Date || value == null
						? value : value.toString());
			}
		}
		// When no pair resolved, the file write is skipped, so an action that names only unknown
		// indexes or variables changes nothing.
		if (!indexes.isEmpty()) {
			fileService.changeFileIndexes(document.getFile().getId(), indexes);
		}
	}

	private Long findIndexId(DocumentClass dc, String index) {
		for (DocumentClassIndex dci : dc.getIndexes()) {
			// The name match is exact and case-sensitive, and text made only of digits may also
			// match an index id; the first index in the set's iteration order that passes either
			// test wins.
			if (dci.getName().equals(index) || (NumberUtils.isDigits(index) && dci.getId().equals(Long.valueOf(index)))) {
				return dci.getId();
			}
		}
		// An unknown index is only logged; the caller then drops that pair.
		log.warn("Klasa " + dc.getName() + " nie ma indeksu " + index);
		return null;
	}

	@SuppressWarnings("unchecked")
	private void runScript(DocumentClassAction action, WfDocument document, DocumentEventTypes eventType) {
		try {
			// The class named in value is loaded and initialized through the thread's context
			// class loader; a missing class throws here and is handled by the catch below.
			Class<DocumentEventHandler> clazz = (Class<DocumentEventHandler>) Class.forName(action.getValue(), true,
					Thread.currentThread().getContextClassLoader());
			// Every handler needs a public constructor that takes one String, and each action run
			// gets a fresh instance.
			DocumentEventHandler handler = clazz.getConstructor(String.class).newInstance("");
			// The document is wrapped in DocumentData inside a DocumentEvent carrying the
			// triggering event type, and the first handleEvent argument is passed as null.
			handler.handleEvent(null, new DocumentEvent(new DocumentData(document), eventType));
		} catch (Exception e) {
			// Any exception, including one thrown inside handleEvent, is logged with the class
			// name and swallowed, so the caller's loop goes on to the next action.
			log.error("Wystąpił błąd, skrypt " + action.getValue() + " nie został wykonany", e);
		}
	}
}
