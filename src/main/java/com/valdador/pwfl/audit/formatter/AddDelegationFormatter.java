/*
 * Hands rename six key pairs and returns its result unchanged.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie zastępstwa.
 */
public class AddDelegationFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// startDate and finishDate are paired with DATE_FROM and DATE_TO, the constants
		// StatsFormatter pairs with dateFrom and dateTo; usernameId pairs with USER_NAME.
		return rename(map, "usernameId", AuditParamsNames.USER_NAME, "delegatedUserName", AuditParamsNames.DELEGATED_USER_NAME, "participantName", AuditParamsNames.PARTICIPANT_NAME, "processName", AuditParamsNames.PROCESS_NAME, "startDate", AuditParamsNames.DATE_FROM, "finishDate", AuditParamsNames.DATE_TO);
	}
}
