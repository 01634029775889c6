/*
 * Shark transaction manager whose current transaction is an ExtendedSharkTransaction, with an
 * activity check.
 */
package com.valdador.pwfl.transaction;

public interface InternalSharkTransactionManager extends SharkTransactionManager {

	@Override
	ExtendedSharkTransaction getSharkTransaction();

	boolean isSharkTransactionActive();
}
