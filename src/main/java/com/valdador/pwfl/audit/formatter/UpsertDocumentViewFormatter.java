/*
 * Hands rename six pairs and returns its map as is.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana widoku dokumentów.
 */
public class UpsertDocumentViewFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// documentViewId pairs with DOCUMENT_VIEW_ID as in DeleteDocumentViewFormatter;
		// isDescending, amount and regex each keep a constant without a view prefix.
		return rename(map, "documentViewId", AuditParamsNames.DOCUMENT_VIEW_ID, "documentViewName", AuditParamsNames.DOCUMENT_VIEW_NAME, "documentViewDescr", AuditParamsNames.DOCUMENT_VIEW_DESCR, "isDescending", AuditParamsNames.IS_DESCENDING, "amount", AuditParamsNames.AMOUNT, "regex", AuditParamsNames.REGEX);
	}
}
