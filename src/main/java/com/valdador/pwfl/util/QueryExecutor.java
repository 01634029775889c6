/*
 * Spring bean that runs HQL, native SQL and Criteria queries in the Hibernate session bound to the
 * current transaction, fetched from the SessionFactory on each call. SQL built by SQLBuilder is
 * created, paged and counted here, and DetachedCriteria are attached to that session before
 * running. Callers must be inside a transaction, since getCurrentSession otherwise has no session
 * to return.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.sql.SQLBuilder;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Wykonuje zapytania Hibernate w sesji bieżącej transakcji.
 */
@Component
public class QueryExecutor {

	@Autowired
	private SessionFactory sessionFactory;

	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	public Query createQuery(String hql) {
		return getSession().createQuery(hql);
	}

	public SQLQuery createSQLQuery(String sql) {
		return getSession().createSQLQuery(sql);
	}

	public SQLQuery createSQLQuery(SQLBuilder builder) {
		return builder.createSQLQuery(getSession());
	}

	public SQLQuery createSQLQuery(SQLBuilder builder, Integer start, Integer limit) {
		return builder.createSQLQuery(getSession(), start, limit);
	}

	public Long count(SQLBuilder builder) {
		Object result = builder.createCountQuery(getSession()).uniqueResult();
		// A count with no row gives null and is reported as 0; whatever Number type the database
		// returns is narrowed to long.
		return result == null ? 0L : ((Number) result).longValue();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> list(Query query) {
		return query.list();
	}

	public <T> List<T> findByCriteria(DetachedCriteria dc) {
		return findByCriteria(dc, null, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
		Criteria criteria = dc.getExecutableCriteria(getSession());
		// Null or non-positive start and limit leave paging off, so findByCriteria(dc) returns
		// every row; start 20 with limit 10 returns rows 21 to 30.
		if (start != null && start > 0) {
			criteria.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			criteria.setMaxResults(limit);
		}
		return criteria.list();
	}

	/**
	 * Liczba wierszy spełniających kryteria (kryteria po wywołaniu wracają do zwracania encji).
	 */
	public long count(DetachedCriteria dc) {
		Criteria criteria = dc.getExecutableCriteria(getSession());
		criteria.setProjection(Projections.rowCount());
		Object result = criteria.uniqueResult();
		// The executable criteria is the object held inside dc, so without removing the projection
		// and restoring ROOT_ENTITY a later findByCriteria on the same dc would return the row
		// count instead of entities.
		criteria.setProjection(null);
		criteria.setResultTransformer(Criteria.ROOT_ENTITY);
		return result == null ? 0L : ((Number) result).longValue();
	}

	public Serializable save(Object entity) {
		return getSession().save(entity);
	}
}
