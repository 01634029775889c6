/*
 * Relabels a checked-in document's ids, description and comment, then adds process and activity
 * names. fileId and parentFileId share the FILE_ID label, so a parentFileId that is present
 * overwrites fileId's value.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Wgranie nowej wersji dokumentu.
 */
public class CheckInDocumentFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "fileId", AuditParamsNames.FILE_ID, "parentFileId", AuditParamsNames.FILE_ID, "description", AuditParamsNames.UPLOADED_FILE_DESCR, "comment", AuditParamsNames.COMMENT);
		putActivity(formatted, first(map, "processId", "processKey"), map.get("activityId"));
		return formatted;
	}
}
