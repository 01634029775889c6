/*
 * Runs one native SQL statement through Hibernate, either in a session the caller supplies or
 * through execute, which borrows the current session or opens its own. createQuery builds the
 * statement and registers scalar column types in insertion order, and subclasses override it to
 * add bindings. list, uniqueResult and executeUpdate each come in two forms: the form without a
 * session wraps the session form in a Work callback and hands it to execute. execute begins and
 * commits a transaction only when none is active.
 */
package com.talrarex.database.hibernate.query;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.type.Type;

/**
 * Zapytanie SQL wykonywane w bieżącej sesji Hibernate (we własnej transakcji, gdy bieżącej nie ma). Wiersze
 * wyniku to mapy alias kolumny -> wartość; typy kolumn można podać jako skalary.
 */
public class SimpleQuery {

	protected final String sql;
	/**
	 * Maps each alias to a column type. The LinkedHashMap keeps the order the scalars were given
	 * in, and that is the order addScalar receives them.
	 */
	protected Map<String, Type> scalars = new LinkedHashMap<String, Type>();

	public SimpleQuery(String sql) {
		this.sql = sql;
	}

	public SimpleQuery(String sql, Map<String, Type> scalars) {
		this.sql = sql;
		setScalars(scalars);
	}

	/**
	 * @param scalars pary {alias, org.hibernate.type.Type}
	 */
	public SimpleQuery(String sql, Object[][] scalars) {
		this.sql = sql;
		// Each row must hold a String alias at index 0 and a Type at index 1. Any other shape
		// fails with a ClassCastException or ArrayIndexOutOfBoundsException.
		for (Object[] scalar : scalars) {
			this.scalars.put((String) scalar[0], (Type) scalar[1]);
		}
	}

	public void setScalars(Map<String, Type> scalars) {
		// Copies the argument, so later changes to the caller's map do not reach this query. A
		// null argument becomes an empty map.
		this.scalars = scalars == null ? new LinkedHashMap<String, Type>() : new LinkedHashMap<String, Type>(scalars);
	}

	protected SQLQuery createQuery(Session session) {
		SQLQuery query = session.createSQLQuery(sql);
		for (Map.Entry<String, Type> scalar : scalars.entrySet()) {
			query.addScalar(scalar.getKey(), scalar.getValue());
		}
		return query;
	}

	/**
	 * @param firstResult pierwszy wiersz (&lt;= 0 - od początku)
	 * @param maxResults liczba wierszy (&lt;= 0 - wszystkie)
	 */
	public List<Map<String, Object>> list(final int firstResult, final int maxResults) {
		return execute(new Work<List<Map<String, Object>>>() {
			public List<Map<String, Object>> run(Session session) {
				return list(session, firstResult, maxResults);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(Session session, int firstResult, int maxResults) {
		SQLQuery query = createQuery(session);
		query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		// Zero or negative values are skipped, so list(0, 0) returns every row and list(20, 10)
		// returns rows 21 to 30.
		if (firstResult > 0) {
			query.setFirstResult(firstResult);
		}
		if (maxResults > 0) {
			query.setMaxResults(maxResults);
		}
		return query.list();
	}

	/**
	 * Pierwszy wiersz wyniku (wartość, gdy jedna kolumna, tablica wartości, gdy kilka) albo null.
	 */
	public Object uniqueResult() {
		return execute(new Work<Object>() {
			public Object run(Session session) {
				return uniqueResult(session);
			}
		});
	}

	public Object uniqueResult(Session session) {
		// Fetches at most one row. No result transformer is set here, unlike in list, so a row
		// comes back as a bare value or an Object array rather than a map.
		List<?> result = createQuery(session).setMaxResults(1).list();
		return result.isEmpty() ? null : result.get(0);
	}

	public int executeUpdate() {
		return execute(new Work<Integer>() {
			public Integer run(Session session) {
				return executeUpdate(session);
			}
		});
	}

	public int executeUpdate(Session session) {
		return createQuery(session).executeUpdate();
	}

	private interface Work<T> {
		T run(Session session);
	}

	/**
	 * Shares one transaction policy among all three operations; each operation supplies only the
	 * work done inside it.
	 */
	private <T> T execute(Work<T> work) {
		Session session;
		boolean own = false;
		// Tries the current session first. If HibernateUtil.getSession throws, a new session is
		// opened and marked as own, so the finally block closes only a session opened here.
		try {
			session = HibernateUtil.getSession();
		} catch (HibernateException e) {
			session = HibernateUtil.getSessionFactory().openSession();
			own = true;
		}
		Transaction tx = null;
		try {
			// Joins a transaction that is already active instead of beginning another. In that
			// case tx stays null, and commit and rollback are left to whoever began it.
			if (!session.getTransaction().isActive()) {
				tx = session.beginTransaction();
			}
			T result = work.run(session);
			if (tx != null) {
				tx.commit();
			}
			return result;
		} catch (RuntimeException e) {
			// Rolls back only a transaction begun here that is still active, then rethrows the
			// same exception unchanged.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			if (own) {
				session.close();
			}
		}
	}
}
