/*
 * Records a search in a document class and stores docclassId twice: once raw under DOC_CLASS_ID
 * and once resolved to the class name under DOC_CLASS_NAME.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Wyszukiwanie w klasie dokumentów.
 */
public class SearchDocClassFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "docclassId", AuditParamsNames.DOC_CLASS_ID);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
