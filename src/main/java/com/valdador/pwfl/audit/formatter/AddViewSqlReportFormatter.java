/*
 * Hands rename six key pairs and returns its map as is.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie raportu z widoku lub zapytania SQL.
 */
public class AddViewSqlReportFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// viewId and sqlQuery are both passed, pairing with VIEW_ID and QUERY; VIEW_ID is the
		// constant SaveViewFormatter also pairs with viewId.
		return rename(map, "reportName", AuditParamsNames.REPORT_NAME, "reportDescr", AuditParamsNames.REPORT_DESCR, "viewId", AuditParamsNames.VIEW_ID, "sqlQuery", AuditParamsNames.QUERY, "showForm", AuditParamsNames.REPORT_SHOW_FORM, "canFilter", AuditParamsNames.REPORT_CAN_FILTER);
	}
}
