package com.talrarex.database.workflow.activities;

/**
 * Typ statusu akceptacji zadania; w bazie (pm_activity_status.status_type) zapisywany jako ordinal:
 * 0 - SUCCESSFUL, 1 - PROCESSING, 2 - FAILED.
 */
public enum ActivityStatusType {
	SUCCESSFUL, PROCESSING, FAILED
}
