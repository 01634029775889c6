/*
 * Looks up transaction managers in the Spring context: the Hibernate one by bean name
 * "transactionManager" and the Shark one by type.
 */
package com.valdador.pwfl.transaction;

import com.valdador.pwfl.util.SpringContext;

import org.springframework.transaction.PlatformTransactionManager;

public class TransactionManagerFactory {

	public static PlatformTransactionManager getHibernateTransactionManager() {
		return SpringContext.getInstance().getBean("transactionManager", PlatformTransactionManager.class);
	}

	public static InternalSharkTransactionManager getSharkTransactionManager() {
		return SpringContext.getBean(InternalSharkTransactionManager.class);
	}
}
