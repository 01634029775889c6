/*
 * Spring service for document templates stored as DocumentTemplateTable rows. Generic editing
 * comes from EditableServiceImpl, and the two queries here go to the DocumentTemplateDao that the
 * setter injects.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.support.BaseDao;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentTemplateService")
public class DocumentTemplateServiceImpl extends EditableServiceImpl<DocumentTemplateTable, Long, DocumentTemplateDao>
		implements DocumentTemplateService {

	@Autowired
	public void setDao(DocumentTemplateDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional
	public DocumentTemplateTable getByName(String name, String... joins) {
		// Matches on the templateName field, and the joins are passed straight to the dao.
		return dao.getByField("templateName", name, joins);
	}

	@Transactional
	public List<DocumentTemplateTable> getAllDocumentTemplatesForProcess(String processDefId) {
		DetachedCriteria dc = DetachedCriteria.forClass(DocumentTemplateTable.class);
		dc.add(Restrictions.eq("processId", processDefId));
		return dao.findByCriteria(dc);

	}

}
