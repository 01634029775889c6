/*
 * Passes rename four pairs and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Zarządzanie zadaniem harmonogramu.
 */
public class ManageScheduledTaskFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// name pairs with SCHEDULED_TASK_NAME as in AddScheduledTaskFormatter; the generic keys
		// property and value pair with SCHEDULED_TASK_PROPERTY and SCHEDULED_TASK_PROPERTY_VALUE.
		return rename(map, "id", AuditParamsNames.SCHEDULED_TASK_ID, "name", AuditParamsNames.SCHEDULED_TASK_NAME, "property", AuditParamsNames.SCHEDULED_TASK_PROPERTY, "value", AuditParamsNames.SCHEDULED_TASK_PROPERTY_VALUE);
	}
}
