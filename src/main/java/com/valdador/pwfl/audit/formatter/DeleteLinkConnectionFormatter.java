/*
 * Passes rename the linkId and linkConnectionId pairs and returns its map;
 * AddLinkConnectionFormatter also calls putDocClass.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie połączenia powiązania.
 */
public class DeleteLinkConnectionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "linkId", AuditParamsNames.LINK_ID, "linkConnectionId", AuditParamsNames.LINK_CONNECTION_ID);
	}
}
