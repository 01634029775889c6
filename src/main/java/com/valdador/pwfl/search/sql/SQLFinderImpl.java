/*
 * Runs a query built by an SQLBuilder on the current Hibernate session and returns each row as a
 * map from column alias to value. The variant without paging delegates with null start and limit.
 */
package com.valdador.pwfl.search.sql;

import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("sqlFinder")
public class SQLFinderImpl implements SQLFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional
	public List<Map<String, Object>> find(SQLBuilder builder) {
		return find(builder, null, null);
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<Map<String, Object>> find(SQLBuilder builder, Integer start, Integer limit) {
		// getCurrentSession relies on the transaction opened by @Transactional; the builder
		// receives the session and the paging values and returns the query to run.
		SQLQuery sql = builder.createSQLQuery(sessionFactory.getCurrentSession(), start, limit);
		sql.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return sql.list();
	}
}
