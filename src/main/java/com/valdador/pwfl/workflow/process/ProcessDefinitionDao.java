package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseDao;

/**
 * DAO: definicje procesów (tabela processdefinitions)
 */
public interface ProcessDefinitionDao extends BaseDao<ProcessDefinition, Long> {
}
