/*
 * Looks up a login domain by id through a read-only query on the current Hibernate session and
 * builds a Domain only when a name is found.
 */
package com.valdador.pwfl.administration.user;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("domainService")
public class DomainServiceImpl implements DomainService {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional(readOnly = true)
	public Domain getDomain(Long id) {
		String name = (String) sessionFactory.getCurrentSession()
				.createQuery("select d.domainName from DomainTable d where d.id = :id")
				.setParameter("id", id).uniqueResult();
		// A missing row gives null rather than a Domain with a null name.
		return name == null ? null : new Domain(id, name);
	}
}
