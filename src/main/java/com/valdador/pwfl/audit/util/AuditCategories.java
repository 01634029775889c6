/*
 * Derives an audit's category from its type. It checks membership in a fixed login set first, then
 * runs substring tests on the constant name in a fixed order; the first match wins, and anything
 * unmatched is SYSTEM. Reordering the checks changes the result for types whose names hit several
 * tests.
 */
package com.valdador.pwfl.audit.util;

import java.util.EnumSet;
import java.util.Set;

/**
 * Kategorie audytów; nazwa kategorii to nazwa loggera AUDIT.&lt;kategoria&gt;.
 */
public enum AuditCategories {

	AUDIT_CATEGORY_LOGIN, AUDIT_CATEGORY_ACTIVITIES, AUDIT_CATEGORY_PROCESSES, AUDIT_CATEGORY_ARCHIVE,
	AUDIT_CATEGORY_USERS, AUDIT_CATEGORY_STRUCTURE, AUDIT_CATEGORY_RIGHTS, AUDIT_CATEGORY_REPORTS,
	AUDIT_CATEGORY_SYSTEM;

	private static final Set<AuditTypes> LOGIN = EnumSet.of(AuditTypes.AUDIT_LOG_IN, AuditTypes.AUDIT_LOG_OUT,
			AuditTypes.AUDIT_AUTO_LOG_IN, AuditTypes.AUDIT_AUTO_LOG_OUT, AuditTypes.AUDIT_CHANGE_PASSWORD);

	public static String getCategoryNameForAudit(AuditTypes auditType) {
		return getCategoryForAudit(auditType).toString();
	}

	public static AuditCategories getCategoryForAudit(AuditTypes auditType) {
		String name = auditType.toString();
		if (LOGIN.contains(auditType)) {
			return AUDIT_CATEGORY_LOGIN;
		}
		// Rights are tested before archive, so AUDIT_ADD_DOC_CLASS_PROTECTION lands in RIGHTS even
		// though it contains DOC_CLASS.
		if (name.contains("PROTECTION") || name.contains("RIGHT") || name.contains("DELEGATION")) {
			return AUDIT_CATEGORY_RIGHTS;
		}
		if (name.contains("DOCCLASS") || name.contains("DOC_CLASS") || name.contains("DOCUMENT") || name.contains("FILE")
				|| name.contains("LINK") || name.contains("DIRECTORY") || name.contains("DEVICE")) {
			return AUDIT_CATEGORY_ARCHIVE;
		}
		// VIEW is tested before REPORT, so AUDIT_ADD_VIEW_REPORT is filed under ACTIVITIES, not
		// REPORTS.
		if (name.contains("ACTIVIT") || name.contains("VIEW")) {
			return AUDIT_CATEGORY_ACTIVITIES;
		}
		if (name.contains("PROCESS") || name.contains("PACKAGE") || name.contains("STATS")) {
			return AUDIT_CATEGORY_PROCESSES;
		}
		if (name.contains("USER") || name.contains("GROUP") || name.contains("LDAP")) {
			return AUDIT_CATEGORY_USERS;
		}
		if (name.contains("POSITION") || name.contains("ORG_UNIT")) {
			return AUDIT_CATEGORY_STRUCTURE;
		}
		if (name.contains("REPORT")) {
			return AUDIT_CATEGORY_REPORTS;
		}
		return AUDIT_CATEGORY_SYSTEM;
	}
}
