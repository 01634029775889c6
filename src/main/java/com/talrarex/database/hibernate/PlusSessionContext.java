/*
 * Each call to currentSession picks between two sources. One is a session Spring has bound for
 * this factory, returned wrapped in a proxy. The other is a thread-local session, used when Spring
 * has bound none. The wrapper lets code written to open, commit and close its own transactions run
 * inside a surrounding Spring transaction. It never ends that transaction or closes its session.
 * Except for close, beginTransaction and the transaction proxy's begin, commit and rollback, every
 * call passes straight to the real session or transaction.
 */
package com.talrarex.database.hibernate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.context.internal.ThreadLocalSessionContext;
import org.hibernate.context.spi.CurrentSessionContext;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.ClassUtils;

/**
 * Bieżąca sesja Hibernate (hibernate.current_session_context_class): w transakcji Springa
 * (HibernateTransactionManager) sesja tej transakcji, poza nią sesja wątku jak w kontekście "thread".
 * <p>
 * W transakcji Springa kod zarządzający transakcją sam (session.beginTransaction() ... commit(), close()) w niej
 * uczestniczy: beginTransaction() zwraca transakcję, której commit nic nie robi, a rollback oznacza transakcję
 * Springa do wycofania; close() nic nie robi.
 */
public class PlusSessionContext implements CurrentSessionContext {

	private static final long serialVersionUID = 1L;

	private final SessionFactoryImplementor factory;
	/**
	 * Fallback used only when no Spring holder is bound; it is created once per context.
	 */
	private final ThreadLocalSessionContext threadContext;

	public PlusSessionContext(SessionFactoryImplementor factory) {
		this.factory = factory;
		this.threadContext = new ThreadLocalSessionContext(factory);
	}

	@Override
	public Session currentSession() throws HibernateException {
		// Spring's transaction manager binds its SessionHolder under the session factory as key,
		// so the same factory object is looked up here.
		Object holder = TransactionSynchronizationManager.getResource(factory);
		if (holder instanceof SessionHolder && ((SessionHolder) holder).getSession() != null) {
			SessionHolder sessionHolder = (SessionHolder) holder;
			Session session = sessionHolder.getSession();
			// A new proxy is made on every call. It implements every interface of the session's
			// class, so casts to those interfaces still work. Those interfaces must be visible to
			// this class's class loader.
			return (Session) Proxy.newProxyInstance(getClass().getClassLoader(),
					ClassUtils.getAllInterfaces(session), new BoundSessionHandler(sessionHolder));
		}
		return threadContext.currentSession();
	}

	/**
	 * Sesja transakcji Springa (pole realSession jak w sesji wątku - zob. HibernateUtil).
	 */
	private static class BoundSessionHandler implements InvocationHandler {
		private final Session realSession;
		private final SessionHolder holder;

		BoundSessionHandler(SessionHolder holder) {
			this.holder = holder;
			this.realSession = holder.getSession();
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Only the no-argument close is swallowed. The real session stays open for the Spring
			// transaction that owns it.
			if ("close".equals(method.getName()) && method.getParameterTypes().length == 0) {
				return null;
			}
			// Matches any beginTransaction overload by name. When no transaction is active, the
			// call goes through and the real session begins one.
			if ("beginTransaction".equals(method.getName()) && realSession.getTransaction().isActive()) {
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Transaction.class },
						new ParticipatingTransactionHandler(realSession.getTransaction(), holder));
			}
			try {
				return method.invoke(realSession, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the session's own exception.
				throw e.getTargetException();
			}
		}
	}

	/**
	 * Transakcja uczestnicząca w transakcji Springa.
	 */
	private static class ParticipatingTransactionHandler implements InvocationHandler {
		private final Transaction transaction;
		private final SessionHolder holder;

		ParticipatingTransactionHandler(Transaction transaction, SessionHolder holder) {
			this.transaction = transaction;
			this.holder = holder;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// Returning null suits these void methods. Committing the outer transaction is left to
			// Spring.
			if ("begin".equals(name) || "commit".equals(name)) {
				return null;
			}
			if ("rollback".equals(name)) {
				// Nothing is undone at this point. The Spring transaction rolls back when it
				// completes, and work done after this call still runs inside it.
				holder.setRollbackOnly();
				return null;
			}
			try {
				return method.invoke(transaction, args);
			} catch (InvocationTargetException e) {
				// Rethrows the transaction's own exception instead of the reflection wrapper.
				throw e.getTargetException();
			}
		}
	}
}
