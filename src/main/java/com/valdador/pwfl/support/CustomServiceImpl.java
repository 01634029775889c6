/*
 * Wraps a private BaseDaoImpl for one entity class and runs each of its calls through a Spring
 * TransactionTemplate. Both setters serve injection and must run before any operation: the first
 * hands the QueryExecutor to the DAO, and the second builds the template from the
 * "transactionManager" bean. Each public method packages its DAO call as a TransactionCallback and
 * passes it to tx.
 */
package com.valdador.pwfl.support;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * {@link CustomService} dla podanej klasy encji; każda operacja w transakcji (dołącza do bieżącej).
 */
public class CustomServiceImpl<E, ID extends Serializable> implements CustomService<E, ID> {

	private final BaseDaoImpl<E, ID> dao;

	private TransactionTemplate tt;

	public CustomServiceImpl(Class<E> entityClass) {
		// The DAO is built with the class-taking constructor, so its type does not depend on
		// resolving generic arguments.
		this.dao = new BaseDaoImpl<E, ID>(entityClass);
	}

	@Autowired
	public void setQueryExecutor(com.valdador.pwfl.util.QueryExecutor queryExecutor) {
		// Sets the DAO's protected field directly because the DAO is created with new and is not
		// itself injected.
		dao.queryExecutor = queryExecutor;
	}

	@Autowired
	public void setTransactionManager(@Qualifier("transactionManager") PlatformTransactionManager tm) {
		tt = new TransactionTemplate(tm);
	}

	private <T> T tx(TransactionCallback<T> callback) {
		// tt is null until setTransactionManager has run.
		return tt.execute(callback);
	}

	@Override
	public E get(final ID id, final String... joins) {
		return tx(new TransactionCallback<E>() {
			public E doInTransaction(TransactionStatus status) {
				return dao.get(id, joins);
			}
		});
	}

	@Override
	public E getByField(final String field, final Object value, final String... joins) {
		return tx(new TransactionCallback<E>() {
			public E doInTransaction(TransactionStatus status) {
				return dao.getByField(field, value, joins);
			}
		});
	}

	@Override
	public List<E> findByCriteria(final DetachedCriteria dc) {
		return tx(new TransactionCallback<List<E>>() {
			public List<E> doInTransaction(TransactionStatus status) {
				return dao.findByCriteria(dc);
			}
		});
	}

	@Override
	public ID save(final E entity) {
		return tx(new TransactionCallback<ID>() {
			public ID doInTransaction(TransactionStatus status) {
				return dao.save(entity);
			}
		});
	}

	@Override
	public void update(final E entity) {
		tx(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				dao.update(entity);
				// Returns null because update and delete have no result.
				return null;
			}
		});
	}

	@Override
	public void delete(final E entity) {
		tx(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				dao.delete(entity);
				return null;
			}
		});
	}
}
