/*
 * Hands rename eight pairs and returns its map without further steps.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie lub zmiana powiadomienia.
 */
public class UpsertNotificationFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// Condition and recipient keys come as type/value pairs, conditionType/conditionVal and
		// recipientType/recipientVal, plus recipientPerformer with IS_RECIPIENT_PERFORMER;
		// templatePath pairs with NOTIFICATION_PATH, while AddDocumentTemplateFormatter pairs it
		// with DOCUMENT_TEMPLATE_PATH.
		return rename(map, "name", AuditParamsNames.NOTIFICATION_NAME, "subject", AuditParamsNames.NOTIFICATION_SUBJECT, "templatePath", AuditParamsNames.NOTIFICATION_PATH, "conditionType", AuditParamsNames.NOTIFICATION_CONDITION, "conditionVal", AuditParamsNames.NOTIFICATION_VALUE, "recipientType", AuditParamsNames.RECIPIENT_TYPE, "recipientVal", AuditParamsNames.RECIPIENT, "recipientPerformer", AuditParamsNames.IS_RECIPIENT_PERFORMER);
	}
}
