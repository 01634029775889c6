/*
 * Hands rename seven key pairs and returns its map without further steps.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie prawa do procesu.
 */
public class AddProcessProtectionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// processDefId pairs with PROCESS_NAME, as in the other process formatters; the four flags
		// viewProcess, createProcess, deleteProcess and processStats each get their own constant.
		return rename(map, "processDefId", AuditParamsNames.PROCESS_NAME, "userName", AuditParamsNames.USER_NAME, "isGroup", AuditParamsNames.IS_GROUP, "viewProcess", AuditParamsNames.VIEW_PROCESS, "createProcess", AuditParamsNames.CREATE_PROCESS, "deleteProcess", AuditParamsNames.DELETE_PROCESS, "processStats", AuditParamsNames.PROCESS_STATS);
	}
}
