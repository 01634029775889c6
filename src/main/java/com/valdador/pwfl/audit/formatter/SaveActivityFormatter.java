/*
 * Records a saved task: keeps the comment under COMMENT and appends process and activity names,
 * the process id coming from processId or, if that is blank, from processKey.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zapis zadania.
 */
public class SaveActivityFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "comment", AuditParamsNames.COMMENT);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		return formatted;
	}
}
