/*
 * Turns the raw parameters of an archive file checkout into audit parameters by copying the
 * "fileId" entry under the FILE_ID audit name.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class CheckoutFileFromArchiveFormatter extends Formatter {

	public static Logger log = Logger.getLogger(CheckoutFileFromArchiveFormatter.class);

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// A missing "fileId" key gives null, which is stored as the FILE_ID value.
		String fileId = map.get("fileId");

		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
		formattedMap.put(AuditParamsNames.FILE_ID.toString(), fileId);

		return formattedMap;
	}
}
