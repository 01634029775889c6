/*
 * Records an added or changed document class index by relabelling its id, name, description, type
 * and values, in that order, then appending the class name resolved from docclassId. Absent
 * parameters are skipped.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana indeksu klasy dokumentów.
 */
public class UpsertDocClassIndexFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "indexId", AuditParamsNames.DOC_CLASS_INDEX_ID, "indexName", AuditParamsNames.DOC_CLASS_INDEX_NAME, "indexDescr", AuditParamsNames.DOC_CLASS_INDEX_DESCR, "indexType", AuditParamsNames.DOC_CLASS_INDEX_TYPE, "indexValues", AuditParamsNames.DOC_CLASS_INDEX_VALUES);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
