/*
 * Declares lookups of archive documents within a document class: by document id, by file id, by
 * process or activity, and by index values given either as a map keyed by index id or as
 * IndexFilter objects. Index searches return a CountedResult and take sorters, start and limit,
 * and most lookups accept join names. findExpiredDocuments takes no class id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Map;

public interface DocumentFinder {

	WfDocument getDocument(Long documentId, Long documentClassId);

	WfDocument findByFileId(Long fileId, Long documentClassId);

	CountedResult<WfDocument> findByIndexes(Long documentClassId, Map<Long, Object> indexes, List<Sorter> sorters,
			Integer start, Integer limit, String... joins);

	CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> indexFilters,
			List<Sorter> sorters, Integer start, Integer limit, String... joins);

	WfDocument findOneByIndexes(Long documentClassId, List<IndexFilter> indexFilter);

	List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String... joins);

	List<WfDocument> getDocumentsFromProcess(String processId, String... joins);

	List<WfDocument> getDocumentsFromOpenedActivities(String processId, String... joins);

	List<WfDocument> findExpiredDocuments();
}
