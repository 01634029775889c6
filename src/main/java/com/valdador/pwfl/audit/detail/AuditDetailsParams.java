/*
 * Holds, for each audit type, the ordered list of request parameter names accepted into that
 * type's audit, plus one shared default list for every type with no entry of its own. The static
 * initializer fills an EnumMap through put when the class loads, and the shown code never changes
 * the table after that. getAcceptedParams is the only read path: it returns the mapped list, or
 * the default list of 24 names when the type has no mapping.
 */
package com.valdador.pwfl.audit.detail;

import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Parametry żądania zapisywane w audycie danego typu (czytają je formatery).
 */
public class AuditDetailsParams {

	/** parametry audytów bez własnego formatera */
	private static final List<String> DEFAULT_PARAMS = Arrays.asList("userName", "username", "groupName", "firstName",
			"lastName", "email", "name", "positionName", "positionSymbol", "orgUnitName", "orgUnitSymbol", "docclassId",
			"docclassName", "linkId", "linkName", "directoryName", "deviceName", "domainName", "processId", "activityId",
			"fileId", "packageId", "viewId", "reportId");

	/**
	 * Keyed by audit type. EnumMap throws on a null key in put but returns null from get for one,
	 * so a null type falls through to the default list. Iteration, if ever used, follows the
	 * enum's declaration order rather than the order of the put calls below.
	 */
	private static final Map<AuditTypes, List<String>> PARAMS = new EnumMap<AuditTypes, List<String>>(AuditTypes.class);

	static {
		// Each call replaces any earlier list for the same type, so a type listed twice keeps only
		// its last entry. Names are matched exactly, case included. Several types share identical
		// lists: the four scheduled-task types all accept id, name, property and value, and
		// editing one of those lines does not carry over to the others.
		put(AuditTypes.AUDIT_ABORT_ACTIVITY, "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_ABORT_PROCESS, "processId", "processKey");
		put(AuditTypes.AUDIT_ACCEPT_ACTIVITY, "actionName", "comment", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_ACCEPT_MANY_ACTIVITIES, "activities", "actionName", "viewId");
		put(AuditTypes.AUDIT_ACTIVITY_DETAILS, "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_ADD_COMMENT_TO_ACTIVITY, "comment", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_ADD_DELEGATION, "usernameId", "delegatedUserName", "participantName", "processName", "startDate", "finishDate");
		put(AuditTypes.AUDIT_ADD_DOCCLASS, "docclassName", "directoryName");
		put(AuditTypes.AUDIT_ADD_DOCUMENT_TEMPLATE, "templateName", "templatePath");
		put(AuditTypes.AUDIT_ADD_DOCUMENT_VIEW, "documentViewId", "documentViewName", "documentViewDescr", "isDescending", "amount", "regex");
		put(AuditTypes.AUDIT_ADD_DOC_CLASS_ACTION, "actionId", "actionName", "actionSource", "actionType", "actionValue", "docclassId");
		put(AuditTypes.AUDIT_ADD_DOC_CLASS_INDEX, "indexId", "indexName", "indexDescr", "indexType", "indexValues", "docclassId");
		put(AuditTypes.AUDIT_ADD_DOC_CLASS_PROTECTION, "userName", "isGroup", "rightLevel", "addDocumentInArchive", "printingRight", "conditionRight", "docclassId");
		put(AuditTypes.AUDIT_ADD_LINK_CONNECTION, "linkId", "linkIndexId", "indexId", "docclassId");
		put(AuditTypes.AUDIT_ADD_LINK_INDEX, "linkId", "linkIndexId", "indexName", "indexDescr", "indexType", "indexValues");
		put(AuditTypes.AUDIT_ADD_LINK_PROTECTION, "linkId", "userName", "isGroup", "rightLevel");
		put(AuditTypes.AUDIT_ADD_MODULE_RIGHT, "moduleId", "userName", "isGroup", "rightLevel");
		put(AuditTypes.AUDIT_ADD_NOTIFICATION, "name", "subject", "templatePath", "conditionType", "conditionVal", "recipientType", "recipientVal", "recipientPerformer");
		put(AuditTypes.AUDIT_ADD_PROCESS_PROTECTION, "processDefId", "userName", "isGroup", "viewProcess", "createProcess", "deleteProcess", "processStats");
		put(AuditTypes.AUDIT_ADD_ROLE_TO_POSITION, "positionId", "positionName", "roleId", "roleName");
		put(AuditTypes.AUDIT_ADD_SCHEDULED_TASK, "name", "className", "methodName", "description", "category", "firstRun", "period", "active", "saveHistory");
		put(AuditTypes.AUDIT_ADD_SQL_QUERY_REPORT, "reportName", "reportDescr", "viewId", "sqlQuery", "showForm", "canFilter");
		put(AuditTypes.AUDIT_ADD_SYSTEM_PROTECTION, "userName", "isGroup", "rightLevel");
		put(AuditTypes.AUDIT_ADD_VIEW_REPORT, "reportName", "reportDescr", "viewId", "sqlQuery", "showForm", "canFilter");
		put(AuditTypes.AUDIT_CHECKOUT_FILE_FROM_ARCHIVE, "fileId");
		put(AuditTypes.AUDIT_CHECKOUT_FILE_FROM_PROCESS, "fileId");
		put(AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ACTIVITY, "fileId", "parentFileId", "description", "comment", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE, "fileId", "parentFileId", "description", "comment", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_CREATE_PROCESS, "processName", "processDefId");
		put(AuditTypes.AUDIT_DELETE_DOCUMENT_FROM_PROCESS, "fileId", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_DELETE_DOCUMENT_TEMPLATE, "templateId");
		put(AuditTypes.AUDIT_DELETE_DOCUMENT_VIEW, "documentViewId");
		put(AuditTypes.AUDIT_DELETE_DOC_CLASS_ACTION, "actionId", "docclassId");
		put(AuditTypes.AUDIT_DELETE_DOC_CLASS_INDEX, "indexId", "docclassId");
		put(AuditTypes.AUDIT_DELETE_DOC_CLASS_PROTECTION, "userName", "isGroup", "docclassId");
		put(AuditTypes.AUDIT_DELETE_LINK_CONNECTION, "linkId", "linkConnectionId");
		put(AuditTypes.AUDIT_DELETE_LINK_INDEX, "linkId", "linkIndexId");
		put(AuditTypes.AUDIT_DELETE_LINK_PROTECTION, "linkId", "userName", "isGroup");
		put(AuditTypes.AUDIT_DELETE_MODULE_RIGHT, "moduleId", "userName", "isGroup", "rightLevel");
		put(AuditTypes.AUDIT_DELETE_PROCESS_PROTECTION, "processDefId", "userName", "isGroup");
		put(AuditTypes.AUDIT_DELETE_ROLE_FROM_POSITION, "positionId", "roleId");
		put(AuditTypes.AUDIT_DELETE_SCHEDULED_TASK, "id", "name", "property", "value");
		put(AuditTypes.AUDIT_DELETE_SEARCHED_DOCUMENTS, "ids", "dateStart", "dateFinish", "author", "versionFrom", "versionTo", "documentState", "checkoutDateFrom", "checkoutDateTo", "checkOutUser", "comment", "showOrgFileName", "showAllVersions", "indexes");
		put(AuditTypes.AUDIT_DELETE_SYSTEM_PROTECTION, "userName", "isGroup", "rightLevel");
		// EditDocumentIndexesFormatter resolves the class from the first non-blank of docclassId
		// and documentClassId, so both spellings are listed here. The two upload types below list
		// both spellings for the same reason.
		put(AuditTypes.AUDIT_EDIT_DOCUMENT_INDEXES, "fileId", "indexes", "docclassId", "documentClassId");
		put(AuditTypes.AUDIT_EDIT_DOCUMENT_VIEW, "documentViewId", "documentViewName", "documentViewDescr", "isDescending", "amount", "regex");
		put(AuditTypes.AUDIT_EDIT_DOC_CLASS_ACTION, "actionId", "actionName", "actionSource", "actionType", "actionValue", "docclassId");
		put(AuditTypes.AUDIT_EDIT_DOC_CLASS_PROTECTION, "userName", "isGroup", "rightLevel", "addDocumentInArchive", "printingRight", "conditionRight", "docclassId");
		put(AuditTypes.AUDIT_EDIT_LINK_INDEX, "linkId", "linkIndexId", "indexName", "indexDescr", "indexType", "indexValues");
		put(AuditTypes.AUDIT_EDIT_LINK_PROTECTION, "linkId", "userName", "isGroup", "rightLevel");
		put(AuditTypes.AUDIT_EDIT_NOTIFICATION, "name", "subject", "templatePath", "conditionType", "conditionVal", "recipientType", "recipientVal", "recipientPerformer");
		put(AuditTypes.AUDIT_EDIT_USER_NOTIFICATIONS, "processDefId", "lang");
		put(AuditTypes.AUDIT_INSTALL_MODULE, "moduleId", "moduleName", "fileName");
		put(AuditTypes.AUDIT_OPEN_ACTIVITY, "processId", "processKey", "activityId");
		// ProcessId with a capital P is a different name from processId. ProcessDetailsFormatter
		// tries ProcessId first and uses processId only when ProcessId is blank or absent.
		put(AuditTypes.AUDIT_PROCESS_DETAILS, "ProcessId", "processId");
		put(AuditTypes.AUDIT_RUN_SCHEDULED_TASK, "id", "name", "property", "value");
		put(AuditTypes.AUDIT_SAVE_ACTIVITY, "comment", "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_SAVE_PROCESS_SETTINGS, "processDefId", "acceptTaskWithPassword", "showDocumentsPanel", "showInfoPanel", "showDescriptionPanel", "showHistoryPanel", "showMapPanel", "futureTasks", "notifs");
		put(AuditTypes.AUDIT_SAVE_VIEW, "viewId", "viewName", "viewDescr", "showFormOnResult", "showSearchResultOnResult", "acceptManyTasks");
		put(AuditTypes.AUDIT_SEARCH_DOCCLASS, "docclassId");
		put(AuditTypes.AUDIT_SEARCH_LINK, "linkId", "linkName");
		put(AuditTypes.AUDIT_STATS, "statType", "userStatDayType", "dateFrom", "dateTo");
		put(AuditTypes.AUDIT_STOP_SCHEDULED_TASK, "id", "name", "property", "value");
		put(AuditTypes.AUDIT_SUSPEND_ACTIVITY, "processId", "processKey", "activityId");
		put(AuditTypes.AUDIT_UPDATE_DOC_CLASS_INDEX, "indexId", "indexName", "indexDescr", "indexType", "indexValues", "docclassId");
		put(AuditTypes.AUDIT_UPDATE_SCHEDULED_TASK, "id", "name", "property", "value");
		put(AuditTypes.AUDIT_UPLOAD_FILE_FROM_ARCHIVE, "description", "docclassId", "documentClassId");
		put(AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS, "description", "processId", "processKey", "activityId", "docclassId", "documentClassId");
	}

	/**
	 * Arrays.asList wraps the varargs array in a fixed-size list that keeps the given order: set
	 * works on it, but add and remove throw UnsupportedOperationException. A call with no names
	 * would store an empty list, and getAcceptedParams returns that list as is rather than falling
	 * back to the defaults.
	 */
	private static void put(AuditTypes type, String... params) {
		PARAMS.put(type, Arrays.asList(params));
	}

	/**
	 * Returns the stored list itself, not a copy, so every caller for a type shares one instance.
	 * Only a missing mapping triggers the fallback. AUDIT_CREATE_PROCESS yields [processName,
	 * processDefId], while a type with no put call above, such as AUDIT_LOG_IN, yields the 24
	 * default names; a null type does the same.
	 */
	public List<String> getAcceptedParams(AuditTypes auditType) {
		List<String> params = PARAMS.get(auditType);
		return params != null ? params : DEFAULT_PARAMS;
	}
}
