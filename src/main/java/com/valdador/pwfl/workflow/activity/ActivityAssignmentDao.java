package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseDao;

/**
 * DAO: przypisania zadań (tabela assignmentstable)
 */
public interface ActivityAssignmentDao extends BaseDao<ActivityAssignment, Long> {
}
