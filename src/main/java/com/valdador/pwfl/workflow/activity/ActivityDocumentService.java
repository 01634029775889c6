/*
 * Contract for saving activity document links and detaching files from one activity or a whole
 * process, by file id or by WfDocument, one at a time or in bulk. rewriteProcessDocuments takes
 * the engine's SharkTransaction, so callers must pass the current engine transaction.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.archive.WfDocument;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

/**
 * Dokumenty dołączone do zadań procesów
 */
public interface ActivityDocumentService {

	Long save(ActivityDocument ad);

	void update(ActivityDocument ad);

	void updateActivityDocument(ActivityDocument ad);

	boolean hasDocuments(ActivityEntity act);

	void detachDocument(Long fileId, String processId);

	void detachDocument(WfDocument document, String processId);

	void detachDocumentFromActivity(Long fileId, String processId, String activityId);

	void detachDocumentsFromActivity(List<Long> fileIds, String processId, String activityId);

	void detachDocumentFromActivity(WfDocument document, String processId, String activityId);

	void detachAllDocumentsFromProcess(String processId);

	List<ActivityDocument> getActivityDocuments(Long fileId);

	void rewriteProcessDocuments(String processId, String newActivityId, List<String> prevActivities, SharkTransaction st);

	/**
	 * Takes a primitive long, so unlike getActivityDocuments it cannot receive a null file id.
	 */
	ActivityDocument getActivityDocument(long fileId, String activityId);
}
