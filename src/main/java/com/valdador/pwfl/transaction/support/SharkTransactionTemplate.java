/*
 * Spring TransactionTemplate bound to the Shark transaction manager, used together with
 * SharkTransactionCallback so that checked exceptions reach the caller.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.lang.reflect.UndeclaredThrowableException;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * TransactionTemplate na menedżerze transakcji Shark. Wyjątek rzucony przez callback (także sprawdzany)
 * dociera do wywołującego bez opakowania, po wycofaniu transakcji.
 */
public class SharkTransactionTemplate extends TransactionTemplate {

	private static final long serialVersionUID = 1L;

	public SharkTransactionTemplate() {
		super(TransactionManagerFactory.getSharkTransactionManager());
	}

	@Override
	public <T> T execute(TransactionCallback<T> action) throws TransactionException {
		try {
			return super.execute(action);
		} catch (UndeclaredThrowableException e) {
			// Spring's TransactionTemplate rolls back and wraps a checked exception from the
			// callback in UndeclaredThrowableException; unwrapping it here rethrows the callback's
			// original exception.
			throw SharkTransactionCallback.<RuntimeException> sneakyThrow(e.getUndeclaredThrowable());
		}
	}
}
