/*
 * Records a document added to the archive: keeps the upload description, then resolves the class
 * name from docclassId or, when that is blank, from documentClassId.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie dokumentu do archiwum.
 */
public class UploadFileFromArchiveFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "description", AuditParamsNames.UPLOADED_FILE_DESCR);
		putDocClass(formatted, first(map, "docclassId", "documentClassId"));
		return formatted;
	}
}
