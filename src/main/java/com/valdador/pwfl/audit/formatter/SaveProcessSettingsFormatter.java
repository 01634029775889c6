/*
 * Hands rename nine key pairs and returns its map without further steps.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zapis ustawień procesu.
 */
public class SaveProcessSettingsFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// processDefId pairs with PROCESS_NAME as elsewhere; the five show...Panel keys each get a
		// SHOW_..._PANEL constant, and acceptTaskWithPassword, futureTasks and notifs keep their
		// own.
		return rename(map, "processDefId", AuditParamsNames.PROCESS_NAME, "acceptTaskWithPassword", AuditParamsNames.ACCEPT_TASK_WITH_PASSWORD, "showDocumentsPanel", AuditParamsNames.SHOW_DOCUMENTS_PANEL, "showInfoPanel", AuditParamsNames.SHOW_INFO_PANEL, "showDescriptionPanel", AuditParamsNames.SHOW_DESCRIPTION_PANEL, "showHistoryPanel", AuditParamsNames.SHOW_HISTORY_PANEL, "showMapPanel", AuditParamsNames.SHOW_MAP_PANEL, "futureTasks", AuditParamsNames.FUTURE_TASKS, "notifs", AuditParamsNames.NOTIFS);
	}
}
