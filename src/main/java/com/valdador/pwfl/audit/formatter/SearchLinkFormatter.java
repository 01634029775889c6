/*
 * Passes rename the linkId and linkName pairs and returns its map; linkId shares LINK_ID with the
 * other link formatters.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Wyszukiwanie w powiązaniu.
 */
public class SearchLinkFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "linkId", AuditParamsNames.LINK_ID, "linkName", AuditParamsNames.LINK_NAME);
	}
}
