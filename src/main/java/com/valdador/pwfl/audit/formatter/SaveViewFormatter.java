/*
 * Hands rename six view key pairs and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zapis widoku.
 */
public class SaveViewFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// showFormOnResult and showSearchResultOnResult pair with the shorter VIEW_SHOW_FORM and
		// VIEW_SHOW_SEARCH; viewId uses VIEW_ID, shared with the report and many-task formatters.
		return rename(map, "viewId", AuditParamsNames.VIEW_ID, "viewName", AuditParamsNames.VIEW_NAME, "viewDescr", AuditParamsNames.VIEW_DESCR, "showFormOnResult", AuditParamsNames.VIEW_SHOW_FORM, "showSearchResultOnResult", AuditParamsNames.VIEW_SHOW_SEARCH, "acceptManyTasks", AuditParamsNames.VIEW_ACCEPT_MANY_TASKS);
	}
}
