/*
 * Hands rename four key pairs and returns its result as is.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub usunięcie prawa do modułu.
 */
public class AddDeleteModuleRightFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// rightLevel pairs with RIGHT_LEVEL here, whereas both system protection formatters pair
		// the same raw key with SYSTEM_MODULE_NAME.
		return rename(map, "moduleId", AuditParamsNames.MODULE_ID, "userName", AuditParamsNames.USER_NAME, "isGroup", AuditParamsNames.IS_GROUP, "rightLevel", AuditParamsNames.RIGHT_LEVEL);
	}
}
