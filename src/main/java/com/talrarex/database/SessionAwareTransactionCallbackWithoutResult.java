/*
 * Adapts Spring's TransactionTemplate callback so that subclasses receive a Hibernate session
 * instead of a TransactionStatus. The template calls doInTransactionWithoutResult, which picks a
 * session and passes it to doWithSession.
 */
package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;

import org.hibernate.Session;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Callback dla TransactionTemplate (HibernateTransactionManager): wykonuje doWithSession na sesji
 * Hibernate zwiazanej z biezaca transakcja.
 */
public abstract class SessionAwareTransactionCallbackWithoutResult extends TransactionCallbackWithoutResult {

	@Override
	protected void doInTransactionWithoutResult(TransactionStatus status) {
		Session session = HibernateTx.boundSession();
		doWithSession(session != null ? session : HibernateUtil.getSessionFactory().getCurrentSession());
	}

	/**
	 * Subclasses do their work here. The TransactionStatus is not passed on, so they cannot mark a
	 * rollback through it.
	 */
	public abstract void doWithSession(Session session);
}
