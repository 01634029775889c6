/*
 * Variant of SharkTransactionCallback for code with no result: subclasses implement
 * doInSharkTransactionWithoutResult, and the template always receives null.
 */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;

public abstract class SharkTransactionCallbackWithoutResult extends SharkTransactionCallback<Object> {

	public abstract void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status)
			throws Exception;

	@Override
	public Object doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
		doInSharkTransactionWithoutResult(transaction, status);
		return null;
	}
}
