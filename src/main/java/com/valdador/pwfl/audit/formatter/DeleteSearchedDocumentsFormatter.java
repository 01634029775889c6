/*
 * Turns the parameters of a delete-from-search request into audit parameters by reading fourteen
 * known raw keys and writing each under its audit name. Values pass through as given, with no
 * parsing of dates, versions or flags.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class DeleteSearchedDocumentsFormatter extends Formatter {

	public static Logger log = Logger.getLogger(DeleteSearchedDocumentsFormatter.class);

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// Several raw keys differ from their audit names: "ids" becomes DELETED_FILES_ID,
		// "checkOutUser" becomes CHECKOUT_USER, "showOrgFileName" becomes SHOW_FILE_NAME and
		// "showAllVersions" becomes SHOW_ALL_VERSION.
		String deletedFilesId = map.get("ids");
		String dateStart = map.get("dateStart");
		String dateFinish = map.get("dateFinish");
		String author = map.get("author");
		String versionFrom = map.get("versionFrom");
		String versionTo = map.get("versionTo");
		String documentState = map.get("documentState");
		String checkoutDateFrom = map.get("checkoutDateFrom");
		String checkoutDateTo = map.get("checkoutDateTo");
		String checkOutUser = map.get("checkOutUser");
		String comment = map.get("comment");
		String showOrgFileName = map.get("showOrgFileName");
		String showAllVersions = map.get("showAllVersions");
		String indexes = map.get("indexes");

		// A LinkedHashMap keeps the order of the put calls below, so the audit entries always come
		// out in this fixed order. Every one of the fourteen keys is written even when its raw key
		// is missing, in which case its value is null.
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
		formattedMap.put(AuditParamsNames.DELETED_FILES_ID.toString(), deletedFilesId);
		formattedMap.put(AuditParamsNames.DATE_START.toString(), dateStart);
		formattedMap.put(AuditParamsNames.DATE_FINISH.toString(), dateFinish);
		formattedMap.put(AuditParamsNames.AUTHOR.toString(), author);
		formattedMap.put(AuditParamsNames.VERSION_FROM.toString(), versionFrom);
		formattedMap.put(AuditParamsNames.VERSION_TO.toString(), versionTo);
		formattedMap.put(AuditParamsNames.DOCUMENT_STATE.toString(), documentState);
		formattedMap.put(AuditParamsNames.CHECKOUT_DATE_FROM.toString(), checkoutDateFrom);
		formattedMap.put(AuditParamsNames.CHECKOUT_DATE_TO.toString(), checkoutDateTo);
		formattedMap.put(AuditParamsNames.CHECKOUT_USER.toString(), checkOutUser);
		formattedMap.put(AuditParamsNames.COMMENT.toString(), comment);
		formattedMap.put(AuditParamsNames.SHOW_FILE_NAME.toString(), showOrgFileName);
		formattedMap.put(AuditParamsNames.SHOW_ALL_VERSION.toString(), showAllVersions);
		formattedMap.put(AuditParamsNames.INDEXES.toString(), indexes);

		return formattedMap;
	}
}
