/*
 * Records edited document indexes: relabels the file id and the raw indexes value, then adds the
 * class name, resolved from docclassId or, when that is blank, from documentClassId.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zmiana indeksów dokumentu.
 */
public class EditDocumentIndexesFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "fileId", AuditParamsNames.FILE_ID, "indexes", AuditParamsNames.INDEXES);
		putDocClass(formatted, first(map, "docclassId", "documentClassId"));
		return formatted;
	}
}
