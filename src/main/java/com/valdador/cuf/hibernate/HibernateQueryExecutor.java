/*
 * Runs a native SELECT and returns each row as a map keyed by column alias. A parameter is bound
 * only when its name appears in the SQL, so one SelectQuery can carry parameters for clauses it
 * may not contain. The binding itself is delegated to each parameter's SqlType.
 */
package com.valdador.cuf.hibernate;

import com.valdador.cuf.sql.query.ParamValue;
import com.valdador.cuf.sql.query.SelectQuery;

import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

/**
 * Wykonuje zapytania natywne SelectQuery; wiersz wyniku to mapa nazwa kolumny (jak zwraca baza) -&gt; wartość.
 */
public class HibernateQueryExecutor {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/** Wykonuje zapytanie w sesji bieżącej fabryki (w trwającej transakcji). */
	public List<Map<String, Object>> list(SelectQuery query) {
		return list(query, sessionFactory.getCurrentSession());
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(SelectQuery query, Session session) {
		SQLQuery q = session.createSQLQuery(query.getQuery());
		// These are the names declared in the SQL text; parameters absent from it are skipped
		// rather than failing as unknown names.
		List<String> named = java.util.Arrays.asList(q.getNamedParameters());
		for (ParamValue param : query.getParameters()) {
			if (named.contains(param.getName())) {
				param.getType().apply(q, param.getName(), param.getValue());
			}
		}
		// Makes each row a map of alias to value instead of an Object array.
		q.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		return q.list();
	}
}
