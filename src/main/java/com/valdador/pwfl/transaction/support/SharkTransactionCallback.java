/*
 * Adapts Spring's TransactionCallback for Shark: doInTransaction fetches the current transaction
 * from the Shark transaction manager and passes it to the subclass's doInSharkTransaction. Checked
 * exceptions from that code are rethrown unwrapped through sneakyThrow.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Kod wykonywany w transakcji {@link com.valdador.pwfl.transaction.SharkTransactionManager} (np. przez
 * {@link SharkTransactionTemplate}); dostaje bieżącą transakcję Shark.
 */
public abstract class SharkTransactionCallback<T> implements TransactionCallback<T> {

	public abstract T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception;

	@Override
	public final T doInTransaction(TransactionStatus status) {
		SharkTransaction transaction = TransactionManagerFactory.getSharkTransactionManager().getSharkTransaction();
		try {
			return doInSharkTransaction(transaction, status);
		} catch (RuntimeException e) {
			// Runtime exceptions pass as they are; only checked ones need the cast below.
			throw e;
		} catch (Exception e) {
			// wyjątek sprawdzany przechodzi bez opakowania; SharkTransactionTemplate przekazuje go wywołującemu
			throw SharkTransactionCallback.<RuntimeException> sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <E extends Throwable> E sneakyThrow(Throwable e) throws E {
		// The cast to E is erased at runtime, so any Throwable leaves here although the signature
		// declares only E; the "throw" before each call only satisfies the compiler.
		throw (E) e;
	}
}
