/*
 * Declares process searches over the per-definition index tables pm_idx_<processDefId>, with the
 * criteria given either as IndexFilter lists or as a map of index name to value. The overloads
 * optionally add sorters and, with start and limit, return a CountedResult instead of a list; the
 * joins varargs appear on each. Further lookups return only process ids, list processes of one
 * definition or find the process owning an activity.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.workflow.process.search.IndexFilter;

import java.util.List;
import java.util.Map;

/**
 * Wyszukiwanie procesów, także po indeksach (zmiennych) w tabelach pm_idx_&lt;processDefId&gt;
 */
public interface ProcessFinder {

	List<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, String... joins);

	List<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, List<Sorter> sorters, String... joins);

	CountedResult<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, List<Sorter> sorters,
			Integer start, Integer limit, String... joins);

	List<Process> findByIndexes(String processDefId, Map<String, Object> indexes, String... joins);

	List<Process> findByIndexes(String processDefId, Map<String, Object> indexes, List<Sorter> sorters, String... joins);

	CountedResult<Process> findByIndexes(String processDefId, Map<String, Object> indexes, List<Sorter> sorters,
			Integer start, Integer limit, String... joins);

	List<String> findProcessIdsByIndexes(String processDefId, Map<String, Object> indexes);

	List<Process> findByProcessDefinitionId(String processDefId);

	String findProcessIdByActivityId(String activityId);
}
