/*
 * DAO for DocumentTemplateTable rows keyed by Long, using only BaseDao operations.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.support.BaseDao;

public interface DocumentTemplateDao extends BaseDao<DocumentTemplateTable, Long> {
}
