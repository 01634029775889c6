/*
 * Hands rename six pairs and returns its map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana indeksu powiązania.
 */
public class UpsertLinkIndexFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// linkId and linkIndexId pair as in DeleteLinkIndexFormatter; the index name, description,
		// type and values keys each map to a LINK_INDEX_ constant.
		return rename(map, "linkId", AuditParamsNames.LINK_ID, "linkIndexId", AuditParamsNames.LINK_INDEX_ID, "indexName", AuditParamsNames.LINK_INDEX_NAME, "indexDescr", AuditParamsNames.LINK_INDEX_DESCR, "indexType", AuditParamsNames.LINK_INDEX_TYPE, "indexValues", AuditParamsNames.LINK_INDEX_VALUES);
	}
}
