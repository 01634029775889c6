/*
 * Passes rename two pairs, processDefId with PROCESS_NAME and lang with LANGUAGE, then returns its
 * map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zmiana konfiguracji powiadomień użytkownika.
 */
public class EditUserNotificationsFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "processDefId", AuditParamsNames.PROCESS_NAME, "lang", AuditParamsNames.LANGUAGE);
	}
}
