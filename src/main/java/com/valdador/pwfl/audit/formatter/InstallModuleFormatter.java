/*
 * Passes rename moduleId, moduleName and fileName pairs; moduleId uses MODULE_ID, the constant
 * AddDeleteModuleRightFormatter also pairs it with.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Instalacja modułu.
 */
public class InstallModuleFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "moduleId", AuditParamsNames.MODULE_ID, "moduleName", AuditParamsNames.MODULE_NAME, "fileName", AuditParamsNames.MODULE_FILE_NAME);
	}
}
