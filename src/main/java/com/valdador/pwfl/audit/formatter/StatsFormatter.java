/*
 * Passes rename four pairs and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Statystyki.
 */
public class StatsFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// dateFrom and dateTo pair with DATE_FROM and DATE_TO, which AddDelegationFormatter uses
		// for startDate and finishDate.
		return rename(map, "statType", AuditParamsNames.STAT_TYPE_NAME, "userStatDayType", AuditParamsNames.USER_STAT_DAY_TYPE_NAME, "dateFrom", AuditParamsNames.DATE_FROM, "dateTo", AuditParamsNames.DATE_TO);
	}
}
