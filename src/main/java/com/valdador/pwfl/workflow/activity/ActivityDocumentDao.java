package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseDao;

/**
 * DAO: dokumenty zadań (tabela pm_activity_document)
 */
public interface ActivityDocumentDao extends BaseDao<ActivityDocument, Long> {
}
