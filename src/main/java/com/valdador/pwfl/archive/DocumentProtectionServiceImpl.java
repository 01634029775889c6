/*
 * Stores and queries access conditions through the current Hibernate session inside Spring
 * transactions. Every list query starts from forClass, which filters on the class id and fetches
 * the class in the same query.
 */
package com.valdador.pwfl.archive;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentProtectionService")
@Transactional
public class DocumentProtectionServiceImpl implements DocumentProtectionService {

	@Autowired
	private SessionFactory sessionFactory;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public void createDocumentProtection(DocumentProtection protection) {
		// save always inserts a new row, while updateDocumentProtection uses saveOrUpdate, which
		// inserts or updates depending on whether the object is already persistent.
		session().save(protection);
	}

	@Override
	public void updateDocumentProtection(DocumentProtection protection) {
		session().saveOrUpdate(protection);
	}

	@Override
	public void deleteDocumentProtection(Long id) {
		// The row is loaded before deletion, so an unknown id is ignored instead of failing.
		DocumentProtection dp = (DocumentProtection) session().get(DocumentProtection.class, id);
		if (dp != null) {
			session().delete(dp);
		}
	}

	@Override
	public int deleteByResource(String resourceId, boolean isGroup) {
		// The bulk HQL delete runs directly in the database and returns the number of rows
		// removed; instances already loaded in this session are not updated by it.
		return session().createQuery("delete from DocumentProtection where userId = :userId and isGroup = :isGroup")
				.setString("userId", resourceId).setBoolean("isGroup", isGroup).executeUpdate();
	}

	/**
	 * Filters on the class id, and the JOIN fetch mode below loads each row's class in the same
	 * select instead of leaving a lazy proxy.
	 */
	private Criteria forClass(Long documentClassId) {
		Criteria c = session().createCriteria(DocumentProtection.class);
		c.add(Restrictions.eq("documentClass.id", documentClassId));
		// wołający czytają klasę dokumentów poza sesją
		c.setFetchMode("documentClass", FetchMode.JOIN);
		return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentProtection> getDocumentProtection(Long documentClassId) {
		return forClass(documentClassId).list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentProtection> getDocumentProtectionForUser(String userId, boolean isGroup, Long documentClassId) {
		Criteria c = forClass(documentClassId);
		c.add(Restrictions.eq("userId", userId));
		c.add(Restrictions.eq("isGroup", isGroup));
		return c.list();
	}

	@Override
	public List<DocumentProtection> getDocumentProtectionForGroup(String groupId, Long documentClassId) {
		// A group lookup is the user lookup with isGroup set to true.
		return getDocumentProtectionForUser(groupId, true, documentClassId);
	}
}
