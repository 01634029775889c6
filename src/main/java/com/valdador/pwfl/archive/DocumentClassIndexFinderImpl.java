/*
 * Lists a class's index definitions with a Hibernate criteria query on the current session, inside
 * a Spring transaction.
 */
package com.valdador.pwfl.archive;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentClassIndexFinder")
@Transactional
public class DocumentClassIndexFinderImpl implements DocumentClassIndexFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentClassIndex> findByDocumentClass(Long documentClassId) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(DocumentClassIndex.class);
		c.add(Restrictions.eq("documentClass.id", documentClassId));
		// Sorted ascending by orderId, which matches the order of the indexes set mapped on
		// DocumentClass.
		c.addOrder(Order.asc("orderId"));
		return c.list();
	}
}
