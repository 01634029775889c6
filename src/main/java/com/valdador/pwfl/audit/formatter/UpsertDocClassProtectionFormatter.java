/*
 * Records an added or changed right to a document class: relabels the user, group flag, right
 * level and the add, print and condition rights, then appends the class name resolved from
 * docclassId instead of the raw id.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana prawa do klasy dokumentów.
 */
public class UpsertDocClassProtectionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "userName", AuditParamsNames.USER_NAME, "isGroup", AuditParamsNames.IS_GROUP, "rightLevel", AuditParamsNames.RIGHT_LEVEL, "addDocumentInArchive", AuditParamsNames.ADD_DOCUMENT, "printingRight", AuditParamsNames.PRINT_DOCUMENT, "conditionRight", AuditParamsNames.CONDITION_RIGHT);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
