/*
 * Wraps an engine transaction and adds a name-value context map, a list of entities to write at
 * commit and ordered synchronization callbacks. commit runs the beforeCommit callbacks, writes the
 * queued ActivityDocumentDo entities, commits the delegate and then calls afterCommit, or
 * afterCommitError if writing or committing failed. rollback drops the queued entities and
 * brackets the delegate's rollback with beforeRollback and afterRollback.
 */
package com.valdador.pwfl.transaction;

import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.valdador.pwfl.shark.ActivityDocumentDo;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionSynchronization;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;

/**
 * Transakcja silnika Shark rozszerzona o właściwości kontekstu, encje zapisywane przy zatwierdzeniu
 * i synchronizacje wywoływane przy zatwierdzeniu/wycofaniu. Silnik dostaje opakowaną transakcję przez
 * {@link #getDelegate()}.
 */
public class ExtendedSharkTransaction implements WfActivityTransaction {

	private static Logger log = Logger.getLogger(ExtendedSharkTransaction.class);

	private final SharkTransaction delegate;
	private final Map<String, Object> contextProperties = new HashMap<String, Object>();
	/**
	 * Keeps registration order and ignores a synchronization that is already registered.
	 */
	private final Set<SharkTransactionSynchronization> synchronizations = new LinkedHashSet<SharkTransactionSynchronization>();
	/**
	 * Entities of any type can be queued, but writeEntities inserts only ActivityDocumentDo
	 * instances.
	 */
	private final List<Object> entities = new ArrayList<Object>();

	public ExtendedSharkTransaction(SharkTransaction delegate) {
		this.delegate = delegate;
	}

	public SharkTransaction getDelegate() {
		return delegate;
	}

	public void addEntity(Object entity) {
		entities.add(entity);
	}

	/**
	 * Encje podanego typu dodane w tej transakcji (nowa lista).
	 */
	public <T> List<T> getEntities(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object entity : entities) {
			if (type.isInstance(entity)) {
				result.add(type.cast(entity));
			}
		}
		return result;
	}

	public Object getContextProperty(String name) {
		return contextProperties.get(name);
	}

	public void addContextProperty(String name, Object value) {
		contextProperties.put(name, value);
	}

	public boolean containsContextProperty(String name) {
		return contextProperties.containsKey(name);
	}

	public void addTransactionSynchronization(SharkTransactionSynchronization synchronization) {
		synchronizations.add(synchronization);
	}

	private List<SharkTransactionSynchronization> getSynchronizations() {
		// Iterating a copy lets a callback register further synchronizations without a
		// ConcurrentModificationException; those added during a loop run only in later loops.
		return new ArrayList<SharkTransactionSynchronization>(synchronizations);
	}

	@Override
	public void commit() throws TransactionException {
		for (SharkTransactionSynchronization s : getSynchronizations()) {
			// An exception here propagates before anything is written and without afterCommitError
			// callbacks, and the queued entities are kept.
			s.beforeCommit(this);
		}
		try {
			writeEntities();
			delegate.commit();
		} catch (TransactionException e) {
			// Both failure paths notify the synchronizations and rethrow the original exception;
			// entities stay queued because the clear below is not reached.
			afterCommitError(e);
			throw e;
		} catch (RuntimeException e) {
			afterCommitError(e);
			throw e;
		}
		// Cleared only after a successful commit, so a later commit does not insert the same
		// entities again.
		entities.clear();
		for (SharkTransactionSynchronization s : getSynchronizations()) {
			try {
				s.afterCommit();
			} catch (RuntimeException e) {
				// Failures in afterCommit callbacks are only logged because the commit has already
				// happened, and the remaining callbacks still run.
				log.error("Błąd synchronizacji po zatwierdzeniu transakcji", e);
			}
		}
	}

	private void afterCommitError(Throwable error) {
		for (SharkTransactionSynchronization s : getSynchronizations()) {
			try {
				s.afterCommitError(error);
			} catch (RuntimeException e) {
				log.error("Błąd synchronizacji po nieudanym zatwierdzeniu transakcji", e);
			}
		}
	}

	private void writeEntities() throws TransactionException {
		if (entities.isEmpty()) {
			return;
		}
		// The inserts use the delegate's own connection so they commit together with the engine's
		// work; SQL failures are rethrown as TransactionException for commit's handler.
		Connection connection = SharkTransactionInternalUtils.getConnection(delegate);
		try {
			for (ActivityDocumentDo add : getEntities(ActivityDocumentDo.class)) {
				add.insert(connection);
			}
		} catch (java.sql.SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		}
	}

	@Override
	public void rollback() throws TransactionException {
		for (SharkTransactionSynchronization s : getSynchronizations()) {
			s.beforeRollback();
		}
		try {
			entities.clear();
			delegate.rollback();
		} finally {
			// In finally so the afterRollback callbacks run even when the delegate's rollback
			// throws.
			for (SharkTransactionSynchronization s : getSynchronizations()) {
				try {
					s.afterRollback();
				} catch (RuntimeException e) {
					log.error("Błąd synchronizacji po wycofaniu transakcji", e);
				}
			}
		}
	}

	@Override
	public void release() {
		delegate.release();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		delegate.setReadOnly(readOnly);
	}
}
