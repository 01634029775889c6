/*
 * Records a process history view with only the process name: ProcessId is tried before processId,
 * and no activity id is passed.
 */
package com.valdador.pwfl.audit.formatter;


import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Historia procesu.
 */
public class ProcessDetailsFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map);
		putActivity(formatted, first(map, "ProcessId", "processId"), null);
		return formatted;
	}
}
