/*
 * Records an opened task. rename with no pairs returns an empty map, so the result holds only the
 * process and activity names.
 */
package com.valdador.pwfl.audit.formatter;


import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Otwarcie zadania.
 */
public class OpenActivityFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		return formatted;
	}
}
