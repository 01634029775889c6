/*
 * Transactional Spring service that reads Link rows through the current Hibernate session.
 */
package com.valdador.pwfl.archive;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("linkService")
@Transactional
public class LinkServiceImpl implements LinkService {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public Link get(Long id) {
		// Hibernate's Session.get returns null when no row has this id, rather than throwing.
		return (Link) sessionFactory.getCurrentSession().get(Link.class, id);
	}
}
