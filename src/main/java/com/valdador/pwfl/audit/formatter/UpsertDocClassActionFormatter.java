/*
 * Records an added or changed document class action: relabels id, name, source and type, stores
 * actionValue under the URL_ADDRESS label, and appends the class name resolved from docclassId,
 * which is not kept raw.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana akcji klasy dokumentów.
 */
public class UpsertDocClassActionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "actionId", AuditParamsNames.DOC_CLASS_ACTION_ID, "actionName", AuditParamsNames.DOC_CLASS_ACTION_NAME, "actionSource", AuditParamsNames.DOC_CLASS_ACTION_SOURCE, "actionType", AuditParamsNames.DOC_CLASS_ACTION_TYPE, "actionValue", AuditParamsNames.URL_ADDRESS);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
