/*
 * Passes rename three pairs: userName, isGroup and rightLevel.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie prawa systemowego.
 */
public class AddSystemProtectionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// rightLevel is paired with SYSTEM_MODULE_NAME, exactly as in
		// DeleteSystemProtectionFormatter, not with RIGHT_LEVEL.
		return rename(map, "userName", AuditParamsNames.USER_NAME, "isGroup", AuditParamsNames.IS_GROUP, "rightLevel", AuditParamsNames.SYSTEM_MODULE_NAME);
	}
}
