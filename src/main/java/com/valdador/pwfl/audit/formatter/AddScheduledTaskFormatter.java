/*
 * Hands rename nine key pairs and returns its map directly.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie zadania harmonogramu.
 */
public class AddScheduledTaskFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// name pairs with SCHEDULED_TASK_NAME, the same constant ManageScheduledTaskFormatter
		// uses; methodName pairs with METHOD and saveHistory with SCHEDULED_TASK_SAVE_HISTORY.
		return rename(map, "name", AuditParamsNames.SCHEDULED_TASK_NAME, "className", AuditParamsNames.CLASSNAME, "methodName", AuditParamsNames.METHOD, "description", AuditParamsNames.SCHEDULED_TASK_DESCR, "category", AuditParamsNames.CATEGORY, "firstRun", AuditParamsNames.FIRST_RUN, "period", AuditParamsNames.PERIOD, "active", AuditParamsNames.ACTIVE, "saveHistory", AuditParamsNames.SCHEDULED_TASK_SAVE_HISTORY);
	}
}
