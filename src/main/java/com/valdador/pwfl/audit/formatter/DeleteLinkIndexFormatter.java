/*
 * Passes rename the linkId and linkIndexId pairs, the same first two pairs
 * UpsertLinkIndexFormatter passes, and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie indeksu powiązania.
 */
public class DeleteLinkIndexFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "linkId", AuditParamsNames.LINK_ID, "linkIndexId", AuditParamsNames.LINK_INDEX_ID);
	}
}
