/*
 * Passes rename the linkId, userName and isGroup pairs and returns its map;
 * UpsertLinkProtectionFormatter passes the same three plus rightLevel.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie prawa do powiązania.
 */
public class DeleteLinkProtectionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "linkId", AuditParamsNames.LINK_ID, "userName", AuditParamsNames.USER_NAME, "isGroup", AuditParamsNames.IS_GROUP);
	}
}
