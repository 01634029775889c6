/*
 * Records a document added from a task. Entries come out in a fixed order: description, then
 * process and activity names, then the class name from docclassId or documentClassId.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie dokumentu do procesu.
 */
public class UploadFileFromProcessFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "description", AuditParamsNames.UPLOADED_FILE_DESCR);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		putDocClass(formatted, first(map, "docclassId", "documentClassId"));
		return formatted;
	}
}
