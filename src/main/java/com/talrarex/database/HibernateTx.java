package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Wykonuje prace w biezacej transakcji: w sesji zwiazanej z transakcja Springa (HibernateTransactionManager),
 * w otwartej transakcji sesji HibernateUtil.getSession() albo w nowej transakcji tej sesji.
 */
public final class HibernateTx {

	private static Logger log = Logger.getLogger(HibernateTx.class);

	public interface Work<T> {
		T run(Session session);
	}

	private HibernateTx() {
	}

	/**
	 * Sesja zwiazana z transakcja Springa na biezacym watku albo null.
	 */
	public static Session boundSession() {
		Object holder = TransactionSynchronizationManager.getResource(HibernateUtil.getSessionFactory());
		return holder instanceof SessionHolder ? ((SessionHolder) holder).getSession() : null;
	}

	public static <T> T execute(Work<T> work) {
		Session bound = boundSession();
		if (bound != null && TransactionSynchronizationManager.isActualTransactionActive()) {
			return work.run(bound);
		}
		Session session = HibernateUtil.getSession();
		if (session.getTransaction() != null && session.getTransaction().isActive()) {
			return work.run(session);
		}
		Transaction tx = session.beginTransaction();
		try {
			T result = work.run(session);
			session.flush();
			tx.commit();
			return result;
		} catch (RuntimeException e) {
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
			throw e;
		}
	}
}
