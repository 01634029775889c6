/*
 * Implements the action lookups as Hibernate criteria queries on the current session, each built
 * on a shared filter by the event's source name. Every call runs inside a Spring-managed
 * transaction, which getCurrentSession relies on.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.ActionTable;
import com.talrarex.util.documents.DocumentEventTypes;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentClassActionFinder")
@Transactional
public class DocumentClassActionFinderImpl implements DocumentClassActionFinder {

	@Autowired
	private SessionFactory sessionFactory;

	private Criteria forEvent(DocumentEventTypes eventType) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(DocumentClassAction.class);
		// ActionTable.getSourceName turns the event type into the text stored in the source
		// column, so both finders return only actions registered for that event.
		c.add(Restrictions.eq("source", ActionTable.getSourceName(eventType)));
		return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentClassAction> findByDocumentClass(Long documentClassId, DocumentEventTypes eventType) {
		Criteria c = forEvent(eventType);
		c.add(Restrictions.eq("documentClass.id", documentClassId));
		return c.list();
	}

	/**
	 * Akcje zdarzenia dla danej definicji procesu (value) oraz akcje skryptów (bez definicji procesu).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentClassAction> findDocumentClassActionByProcessDefId(String processDefId,
			DocumentEventTypes eventType) {
		Criteria c = forEvent(eventType);
		// There is no document class filter here: the query returns actions of every class whose
		// value equals the process definition id, plus every run-script action for the event
		// whatever its value.
		c.add(Restrictions.or(Restrictions.eq("value", processDefId),
				Restrictions.eq("type", DocumentClassAction.RUN_SCRIPT_TYPE)));
		return c.list();
	}
}
