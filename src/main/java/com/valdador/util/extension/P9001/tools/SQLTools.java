/*
 * Runs one native SQL update statement through the Hibernate session of the Spring context, inside
 * a TransactionTemplate, and returns the number of changed rows.
 */
package com.valdador.util.extension.P9001.tools;

import com.valdador.pwfl.util.SpringContext;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Wykonanie poleceń SQL modyfikujących dane (INSERT/UPDATE/DELETE) na bazie systemu, w osobnej transakcji.
 */
public class SQLTools {

	private static Logger log = Logger.getLogger(SQLTools.class);

	/** @return liczba zmienionych wierszy */
	public int updateQuery(final String sQuery) {
		log.debug("updateQuery: " + sQuery);
		final SessionFactory sessionFactory = SpringContext.getBean(SessionFactory.class);
		// The template keeps its default settings, so propagation is REQUIRED: a transaction
		// already bound to the thread is joined rather than a new one started.
		TransactionTemplate tx = new TransactionTemplate(SpringContext.getInstance().getBean("transactionManager", PlatformTransactionManager.class));
		return tx.execute(new TransactionCallback<Integer>() {
			public Integer doInTransaction(TransactionStatus status) {
				// getCurrentSession needs the transaction that the template has bound, so it is
				// called inside the callback. The statement runs as given, with no bound
				// parameters.
				return sessionFactory.getCurrentSession().createSQLQuery(sQuery).executeUpdate();
			}
		});
	}
}
