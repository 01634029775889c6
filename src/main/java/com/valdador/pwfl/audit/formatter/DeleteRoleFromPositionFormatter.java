/*
 * Passes rename only the positionId and roleId pairs and returns its map;
 * AddRoleToPositionFormatter also passes the two name keys.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie roli ze stanowiska.
 */
public class DeleteRoleFromPositionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "positionId", AuditParamsNames.POSITION_ID, "roleId", AuditParamsNames.ROLE_ID);
	}
}
