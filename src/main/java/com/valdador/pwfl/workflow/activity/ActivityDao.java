package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseDao;

/**
 * DAO: zadania (ActivityEntity, tabela activities)
 */
public interface ActivityDao extends BaseDao<Activity, Long> {
}
