/*
 * Passes rename only the documentViewId pair, with the DOCUMENT_VIEW_ID constant
 * UpsertDocumentViewFormatter also uses, and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie widoku dokumentów.
 */
public class DeleteDocumentViewFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "documentViewId", AuditParamsNames.DOCUMENT_VIEW_ID);
	}
}
