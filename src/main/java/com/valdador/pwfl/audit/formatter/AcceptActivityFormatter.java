/*
 * Records an accepted task: actionName and comment are relabelled as button name and comment, then
 * process and activity names are appended, with the process id taken from processId, else
 * processKey.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Akceptacja zadania.
 */
public class AcceptActivityFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "actionName", AuditParamsNames.BUTTON_NAME, "comment", AuditParamsNames.COMMENT);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		return formatted;
	}
}
