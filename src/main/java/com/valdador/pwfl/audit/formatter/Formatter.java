/*
 * Turns a map of raw request parameters into an ordered map of labelled audit entries. The base
 * format copies the map unchanged. Subclasses instead start from rename, which keeps only the
 * listed parameters under AuditParamsNames labels, then append looked-up names through putActivity
 * and putDocClass, which query ServiceFactory services. putDocClass and processName fall back to
 * the raw id when a lookup fails.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.audit.object.ActivityDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Process;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Zamienia parametry żądania zapisane w audycie na opisane parametry (nazwy z AuditParamsNames). Formatter
 * bazowy przepisuje parametry bez zmian.
 */
public class Formatter {

	private static Logger log = Logger.getLogger(Formatter.class);

	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return new LinkedHashMap<String, String>(map);
	}

	/**
	 * Przepisuje parametry: pary (nazwa parametru żądania, AuditParamsNames).
	 */
	protected static LinkedHashMap<String, String> rename(Map<String, String> map, Object... pairs) {
		LinkedHashMap<String, String> formatted = new LinkedHashMap<String, String>();
		// Walks pairs two at a time, so an odd trailing element is ignored, and with no pairs the
		// result is empty. When two request names share a label, as fileId and parentFileId do in
		// CheckInDocumentFormatter, the later non-null value overwrites the earlier one but keeps
		// the first one's position.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			String value = map.get((String) pairs[i]);
			if (value != null) {
				formatted.put(pairs[i + 1].toString(), value);
			}
		}
		return formatted;
	}

	/**
	 * Pierwsza niepusta wartość spośród podanych parametrów.
	 */
	protected static String first(Map<String, String> map, String... params) {
		for (String param : params) {
			// Blank values such as "" or spaces are skipped; the method returns null when every
			// name is blank or absent.
			if (StringUtils.isNotBlank(map.get(param))) {
				return map.get(param);
			}
		}
		return null;
	}

	/**
	 * Dopisuje nazwy procesu i zadania (PROCESS_NAME, ACTIVITY_NAME).
	 */
	protected static void putActivity(LinkedHashMap<String, String> formatted, String processId, String activityId) {
		if (StringUtils.isBlank(processId)) {
			return;
		}
		// Without an activity id, only the process name is added.
		if (StringUtils.isBlank(activityId)) {
			formatted.put(AuditParamsNames.PROCESS_NAME.toString(), processName(processId));
			return;
		}
		ActivityDef def = new ActivityDef(processId, activityId);
		formatted.put(AuditParamsNames.PROCESS_NAME.toString(), def.getProcessName());
		formatted.put(AuditParamsNames.ACTIVITY_NAME.toString(), def.getActivityName());
	}

	protected static String processName(String processId) {
		try {
			Process process = ServiceFactory.getProcessService().getProcess(processId);
			if (process != null) {
				return process.getName();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Falls back to the id itself when no process is found or the lookup throws.
		return processId;
	}

	protected static void putDocClass(LinkedHashMap<String, String> formatted, String docClassId) {
		if (StringUtils.isBlank(docClassId)) {
			return;
		}
		String name = docClassId;
		try {
			// A non-numeric id makes Long.valueOf throw NumberFormatException, which is caught, so
			// an id of "abc" is stored as DOC_CLASS_NAME="abc".
			DocumentClass dc = ServiceFactory.getDocumentClassService().get(Long.valueOf(docClassId));
			if (dc != null) {
				name = dc.getName();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		formatted.put(AuditParamsNames.DOC_CLASS_NAME.toString(), name);
	}
}
