package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseDao;

/**
 * DAO: procesy (ProcessEntity, tabela processes)
 */
public interface ProcessDao extends BaseDao<Process, Long> {

	/**
	 * Usuwa wiersze procesu z tabeli indeksów pm_idx_&lt;processDefId&gt; jego definicji
	 */
	void deleteProcessDataFromIdxTable(String processId);
}
