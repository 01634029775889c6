/*
 * Passes rename four pairs, an id key and a name key for both the position and the role.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie roli do stanowiska.
 */
public class AddRoleToPositionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// DeleteRoleFromPositionFormatter passes just the two id pairs.
		return rename(map, "positionId", AuditParamsNames.POSITION_ID, "positionName", AuditParamsNames.POSITION_NAME, "roleId", AuditParamsNames.ROLE_ID, "roleName", AuditParamsNames.ROLE_NAME);
	}
}
