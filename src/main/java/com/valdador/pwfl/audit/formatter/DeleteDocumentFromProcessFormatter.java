/*
 * Records a document detached from a process: keeps the file id under FILE_ID and adds process and
 * activity names, taking the process id from processId or else processKey.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Odłączenie dokumentu od procesu.
 */
public class DeleteDocumentFromProcessFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "fileId", AuditParamsNames.FILE_ID);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		return formatted;
	}
}
