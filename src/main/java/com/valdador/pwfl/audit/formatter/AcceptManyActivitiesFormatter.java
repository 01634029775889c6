/*
 * Formatter override whose format hands the inherited rename the incoming map with three pairs,
 * each raw parameter key followed by its AuditParamsNames constant.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Akceptacja wielu zadań.
 */
public class AcceptManyActivitiesFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "activities", AuditParamsNames.ACTIVITY_NAME, "actionName", AuditParamsNames.BUTTON_NAME, "viewId", AuditParamsNames.VIEW_ID);
	}
}
