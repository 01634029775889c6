/*
 * Wraps the Hibernate "transactionManager": each getTransaction, commit and rollback first acts on
 * the Hibernate status, then handles a Shark transaction kept on a per-thread stack. The returned
 * Status records whether this call created the Shark transaction. Only that owner removes it from
 * the stack, commits or rolls it back, and releases it; other statuses only delegate to Hibernate.
 * getSharkTransaction and getUserTransaction read the top of the stack, so they work only between
 * getTransaction and its matching commit or rollback on the same thread. A user transaction is
 * created lazily, at most once per Shark transaction, and follows its commit or rollback through a
 * synchronization.
 */
package com.valdador.pwfl.transaction;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.UserTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionSystemException;

/**
 * Transakcja Hibernate prowadzona przez bean "transactionManager" i transakcja Shark związana z wątkiem. Nowa
 * transakcja Shark powstaje, gdy powstaje nowa transakcja Hibernate (także PROPAGATION_REQUIRES_NEW) albo gdy
 * w wątku nie ma jeszcze transakcji Shark; w przeciwnym razie bieżąca jest współdzielona. Przy zatwierdzeniu
 * najpierw zatwierdzana jest transakcja Hibernate, potem Shark; błąd Hibernate wycofuje obie.
 */
@Component("sharkTransactionManager")
public class SharkTransactionManagerImpl implements InternalSharkTransactionManager {

	private static Logger log = Logger.getLogger(SharkTransactionManagerImpl.class);

	/**
	 * Per-thread stack whose top is the current Shark transaction; a nested new transaction pushes
	 * onto it, and the owner's commit or rollback removes it.
	 */
	private static final ThreadLocal<Deque<ExtendedSharkTransaction>> transactions = new ThreadLocal<Deque<ExtendedSharkTransaction>>() {
		@Override
		protected Deque<ExtendedSharkTransaction> initialValue() {
			return new ArrayDeque<ExtendedSharkTransaction>();
		}
	};

	/**
	 * Context key under which the lazily created user transaction is stored, so later calls in the
	 * same Shark transaction reuse it.
	 */
	private static final String USER_TRANSACTION = SharkTransactionManagerImpl.class.getName() + ".USER_TRANSACTION";

	@Autowired
	@Qualifier("transactionManager")
	private PlatformTransactionManager hibernateTxManager;

	@Override
	public TransactionStatus getTransaction(TransactionDefinition definition) throws TransactionException {
		TransactionStatus hibernateStatus = hibernateTxManager.getTransaction(definition);
		Deque<ExtendedSharkTransaction> stack = transactions.get();
		// Hibernate joined an existing transaction and a Shark transaction already exists, so the
		// top one is shared and this status does not own it. If the stack is empty, a Shark
		// transaction is created even when Hibernate joined.
		if (!hibernateStatus.isNewTransaction() && !stack.isEmpty()) {
			return new Status(hibernateStatus, stack.peek(), false);
		}
		ExtendedSharkTransaction sharkTransaction;
		try {
			sharkTransaction = new ExtendedSharkTransaction(Shark.getInstance().createTransaction());
			if (definition != null && definition.isReadOnly()) {
				sharkTransaction.setReadOnly(true);
			}
		} catch (Exception e) {
			// The Hibernate status was already obtained, so it is rolled back here so that it is
			// not left open when the Shark side fails.
			hibernateTxManager.rollback(hibernateStatus);
			throw new CannotCreateTransactionException("Nie udało się utworzyć transakcji Shark", e);
		}
		stack.push(sharkTransaction);
		return new Status(hibernateStatus, sharkTransaction, true);
	}

	@Override
	public void commit(TransactionStatus status) throws TransactionException {
		Status s = (Status) status;
		if (!s.owner) {
			hibernateTxManager.commit(s.hibernateStatus);
			return;
		}
		// The transaction is removed before any commit work, so the stack is cleaned up even if
		// one of the commits below throws.
		transactions.get().remove(s.sharkTransaction);
		// The flag is read before the Hibernate commit. When it is set, Spring rolls the Hibernate
		// transaction back instead of committing, and the Shark transaction is then rolled back as
		// well rather than committed.
		boolean rollbackOnly = s.isRollbackOnly();
		try {
			hibernateTxManager.commit(s.hibernateStatus);
		} catch (RuntimeException e) {
			rollbackShark(s.sharkTransaction);
			throw e;
		} catch (Error e) {
			rollbackShark(s.sharkTransaction);
			throw e;
		}
		if (rollbackOnly) {
			rollbackShark(s.sharkTransaction);
			return;
		}
		try {
			s.sharkTransaction.commit();
		} catch (Exception e) {
			rollbackShark(s.sharkTransaction);
			throw new TransactionSystemException("Nie udało się zatwierdzić transakcji Shark", e);
		} catch (Error e) {
			rollbackShark(s.sharkTransaction);
			throw e;
		}
		// Release happens here only after a successful commit; every failure path releases inside
		// rollbackShark.
		s.sharkTransaction.release();
	}

	@Override
	public void rollback(TransactionStatus status) throws TransactionException {
		Status s = (Status) status;
		if (!s.owner) {
			hibernateTxManager.rollback(s.hibernateStatus);
			return;
		}
		transactions.get().remove(s.sharkTransaction);
		try {
			hibernateTxManager.rollback(s.hibernateStatus);
		} finally {
			// The finally block makes sure the Shark transaction is rolled back and released even
			// if the Hibernate rollback throws.
			rollbackShark(s.sharkTransaction);
		}
	}

	private void rollbackShark(ExtendedSharkTransaction sharkTransaction) {
		try {
			try {
				// Caches are emptied first, and the inner finally still runs rollback if that step
				// fails. Exceptions are only logged, so the caller's original exception
				// propagates, and release always runs.
				Shark.getInstance().emptyCaches(sharkTransaction);
			} finally {
				sharkTransaction.rollback();
			}
		} catch (Exception e) {
			log.error("Nie udało się wycofać transakcji Shark", e);
		} finally {
			sharkTransaction.release();
		}
	}

	@Override
	public ExtendedSharkTransaction getSharkTransaction() {
		// peek() returns null on an empty deque, which means no transaction is active on this
		// thread.
		ExtendedSharkTransaction transaction = transactions.get().peek();
		if (transaction == null) {
			throw new IllegalStateException("Brak transakcji Shark w bieżącym wątku");
		}
		return transaction;
	}

	@Override
	public boolean isSharkTransactionActive() {
		return !transactions.get().isEmpty();
	}

	@Override
	public UserTransaction getUserTransaction() {
		ExtendedSharkTransaction transaction = getSharkTransaction();
		// If the Shark transaction itself wraps a user transaction, that one is returned directly
		// and nothing is stored or registered.
		if (transaction.getDelegate() instanceof UserTransaction) {
			return (UserTransaction) transaction.getDelegate();
		}
		UserTransaction userTransaction = (UserTransaction) transaction.getContextProperty(USER_TRANSACTION);
		if (userTransaction == null) {
			try {
				userTransaction = Shark.getInstance().createUserTransaction();
			} catch (Exception e) {
				throw new CannotCreateTransactionException("Nie udało się utworzyć transakcji użytkowników Shark", e);
			}
			transaction.addContextProperty(USER_TRANSACTION, userTransaction);
			// Ties the user transaction's commit and rollback to the Shark transaction. The
			// synchronization is registered only once because the context property is set just
			// before.
			transaction.addTransactionSynchronization(new UserTransactionSynchronization(userTransaction));
		}
		return userTransaction;
	}

	private static class UserTransactionSynchronization extends com.valdador.pwfl.transaction.support.SharkTransactionSynchronizationAdapter {
		private final UserTransaction userTransaction;

		UserTransactionSynchronization(UserTransaction userTransaction) {
			this.userTransaction = userTransaction;
		}

		@Override
		public void beforeCommit(ExtendedSharkTransaction transaction) {
			try {
				userTransaction.commit();
			} catch (Exception e) {
				throw new TransactionSystemException("Nie udało się zatwierdzić transakcji użytkowników Shark", e);
			}
		}

		@Override
		public void beforeRollback() {
			try {
				userTransaction.rollback();
			} catch (Exception e) {
				// A failed user-transaction rollback is only logged, so the rollback of the
				// enclosing Shark transaction can continue.
				log.error("Nie udało się wycofać transakcji użytkowników Shark", e);
			}
		}
	}

	/**
	 * Stan transakcji: stan transakcji Hibernate i transakcja Shark (owner - czy ta transakcja ją utworzyła).
	 */
	private static class Status implements TransactionStatus {
		private final TransactionStatus hibernateStatus;
		private final ExtendedSharkTransaction sharkTransaction;
		private final boolean owner;

		Status(TransactionStatus hibernateStatus, ExtendedSharkTransaction sharkTransaction, boolean owner) {
			this.hibernateStatus = hibernateStatus;
			this.sharkTransaction = sharkTransaction;
			this.owner = owner;
		}

		/**
		 * Reports ownership of the Shark transaction, not Hibernate's newness. If Hibernate joined
		 * but the stack was empty, this still returns true.
		 */
		public boolean isNewTransaction() {
			return owner;
		}

		public boolean hasSavepoint() {
			return hibernateStatus.hasSavepoint();
		}

		/**
		 * Marks only the Hibernate status; commit() reads this flag and then also rolls back the
		 * Shark transaction it owns.
		 */
		public void setRollbackOnly() {
			hibernateStatus.setRollbackOnly();
		}

		public boolean isRollbackOnly() {
			return hibernateStatus.isRollbackOnly();
		}

		public void flush() {
			hibernateStatus.flush();
		}

		public boolean isCompleted() {
			return hibernateStatus.isCompleted();
		}

		public Object createSavepoint() throws TransactionException {
			return hibernateStatus.createSavepoint();
		}

		public void rollbackToSavepoint(Object savepoint) throws TransactionException {
			hibernateStatus.rollbackToSavepoint(savepoint);
		}

		public void releaseSavepoint(Object savepoint) throws TransactionException {
			hibernateStatus.releaseSavepoint(savepoint);
		}
	}
}
