/*
 * Static helpers that reach into engine transactions. They resolve the ExtendedSharkTransaction
 * for a raw transaction through the Shark transaction manager and fetch the transaction's JDBC
 * connection. They also look up the numeric object id of a process or activity row on that same
 * connection, so the lookup sees the engine's uncommitted rows.
 */
package com.valdador.pwfl.transaction.support;

import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.enhydra.shark.SharkTransactionImpl;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;

/**
 * Dostęp do wnętrza transakcji Shark (połączenie JDBC silnika, identyfikatory obiektów w tabelach silnika).
 */
public class SharkTransactionInternalUtils {

	public static InternalSharkTransactionManager getInternalSharkTransactionManager() {
		return TransactionManagerFactory.getSharkTransactionManager();
	}

	/**
	 * Podana transakcja jako {@link ExtendedSharkTransaction}: ona sama, bieżąca transakcja wątku, która ją opakowuje,
	 * albo nowe opakowanie.
	 */
	public static ExtendedSharkTransaction getAsExtendedSharkTransaction(SharkTransaction transaction) {
		if (transaction instanceof ExtendedSharkTransaction) {
			return (ExtendedSharkTransaction) transaction;
		}
		InternalSharkTransactionManager manager = getInternalSharkTransactionManager();
		// The delegate is compared by identity, and the activity check comes first so the current
		// transaction is only requested when one exists.
		if (manager.isSharkTransactionActive() && manager.getSharkTransaction().getDelegate() == transaction) {
			return manager.getSharkTransaction();
		}
		// A fresh wrapper starts with an empty context, entity list and synchronization set.
		return new ExtendedSharkTransaction(transaction);
	}

	/**
	 * Połączenie JDBC, na którym pracuje transakcja silnika.
	 */
	public static Connection getConnection(SharkTransaction transaction) throws TransactionException {
		return SharkTransactionImpl.connectionOf(transaction);
	}

	/**
	 * Identyfikator obiektu (kolumna oid) procesu w tabeli processes, widziany w transakcji silnika.
	 */
	public static Long getProcessObjectId(String processId, SharkTransaction transaction)
			throws DatabaseManagerException {
		return getObjectId("processes", processId, transaction);
	}

	public static Long getActivityObjectId(String processId, String activityId, SharkTransaction transaction)
			throws DatabaseManagerException {
		return getObjectId("activities", activityId, transaction);
	}

	private static Long getObjectId(String table, String id, SharkTransaction transaction)
			throws DatabaseManagerException {
		if (id == null) {
			// A null id returns null without a query, and a missing row also gives null.
			return null;
		}
		try {
			PreparedStatement ps = getConnection(transaction).prepareStatement(
					"select " + NativeDatabase.getSharkObjectIdColumnName() + " from " + table + " where id = ?");
			try {
				ps.setString(1, id);
				ResultSet rs = ps.executeQuery();
				return rs.next() ? rs.getLong(1) : null;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			// Both failure kinds are rewrapped as DatabaseManagerException, the only checked
			// exception the public lookups declare.
			throw new DatabaseManagerException(e.getMessage(), e);
		} catch (TransactionException e) {
			throw new DatabaseManagerException(e.getMessage(), e);
		}
	}
}
