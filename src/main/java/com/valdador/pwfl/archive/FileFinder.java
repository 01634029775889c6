/*
 * Queries for archive files. Files can be found by index values within a document class (whole,
 * paged, or paged with a total count), by document class name, or through their version records.
 * Files can also be listed when attached to a process, to its opened activities or to one
 * activity. Each process query has an overload taking a FileSorter to order the result, and the
 * joins varargs name related data to fetch with the files.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.search.CountedResult;

import java.util.List;
import java.util.Map;

public interface FileFinder {

	List<WfFile> findByIndexes(Map<Long, Object> indexes, Long docClassId);

	List<WfFile> findByIndexes(Map<Long, Object> indexes, Long docClassId, Integer start, Integer limit);

	CountedResult<WfFile> findByIndexesCounted(Map<Long, Object> indexes, Long docClassId, Integer start, Integer limit);

	CountedResult<WfFile> findByDocumentClassName(String documentClassName, Integer start, Integer limit);

	WfFileVersion getVersionForFile(Long fileId);

	WfFileVersion getFileVersion(Long id);

	List<WfFile> getDocumentsFromProcess(String processId, String... joins);

	List<WfFile> getDocumentsFromProcess(String processId, FileSorter sorter, String... joins);

	List<WfFile> getDocumentsFromOpenedActivities(String processId, String... joins);

	List<WfFile> getDocumentsFromOpenedActivities(String processId, FileSorter sorter, String... joins);

	List<WfFile> getDocumentsFromActivity(String processId, String activityId, String... joins);

	List<WfFile> getDocumentsFromActivity(String processId, String activityId, FileSorter sorter, String... joins);
}
