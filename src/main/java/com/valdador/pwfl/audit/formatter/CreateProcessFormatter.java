/*
 * Passes rename two pairs and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Utworzenie procesu.
 */
public class CreateProcessFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// Two raw keys, processName and processDefId, are paired with the same PROCESS_NAME
		// constant.
		return rename(map, "processName", AuditParamsNames.PROCESS_NAME, "processDefId", AuditParamsNames.PROCESS_NAME);
	}
}
