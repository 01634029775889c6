/*
 * Callback contract for ExtendedSharkTransaction: beforeCommit receives the transaction, and the
 * others report commit success, commit failure with its cause, and the start and end of a
 * rollback.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

/**
 * Zdarzenia zakończenia transakcji Shark (rejestrowane przez
 * {@link ExtendedSharkTransaction#addTransactionSynchronization(SharkTransactionSynchronization)}).
 */
public interface SharkTransactionSynchronization {

	void beforeCommit(ExtendedSharkTransaction transaction);

	void afterCommit();

	void afterCommitError(Throwable error);

	void beforeRollback();

	void afterRollback();
}
