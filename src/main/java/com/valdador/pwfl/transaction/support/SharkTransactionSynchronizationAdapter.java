/*
 * Implements every synchronization event as a no-op, so a subclass overrides only the events it
 * needs.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

public abstract class SharkTransactionSynchronizationAdapter implements SharkTransactionSynchronization {

	@Override
	public void beforeCommit(ExtendedSharkTransaction transaction) {
	}

	@Override
	public void afterCommit() {
	}

	@Override
	public void afterCommitError(Throwable error) {
	}

	@Override
	public void beforeRollback() {
	}

	@Override
	public void afterRollback() {
	}
}
