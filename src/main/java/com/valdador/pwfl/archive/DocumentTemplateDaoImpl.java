/*
 * Spring repository that gets all of its behaviour from BaseDaoImpl, typed to
 * DocumentTemplateTable with Long keys.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class DocumentTemplateDaoImpl extends BaseDaoImpl<DocumentTemplateTable, Long> implements DocumentTemplateDao {
}
