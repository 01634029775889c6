// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;

/**
 * A transaction of the engine: one JDBC connection (settings of plusworkflow.properties), closed at commit or rollback.
 * Begun while the engine runs a tool on the thread, it joins the tool's transaction: it works on that connection and
 * leaves commit and rollback to it, so that the tool sees the process it runs in.
 */
public class SharkTransactionImpl implements SharkTransaction, UserTransaction {
	private static Properties settings;
	static final ThreadLocal<SharkTransaction> toolTransaction = new ThreadLocal<SharkTransaction>();
	private Connection connection;
	private boolean joined;

	public SharkTransactionImpl() throws TransactionException {
		if (toolTransaction.get() != null) {
			connection = connectionOf(toolTransaction.get());
			joined = true;
			return;
		}
		try {
			Properties s = settings();
			Class.forName(s.getProperty("db.driver"));
			connection = DriverManager.getConnection(s.getProperty("db.url"), s.getProperty("db.username"), s.getProperty("db.password"));
			connection.setAutoCommit(false);
		} catch (Exception e) {
			throw new TransactionException("Cannot open engine transaction: " + e.getMessage(), e);
		}
	}

	static synchronized Properties settings() throws Exception {
		if (settings == null) {
			Properties p = new Properties();
			p.setProperty("db.driver", "org.postgresql.Driver");
			p.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/plusworkflow");
			p.setProperty("db.username", "postgres");
			p.setProperty("db.password", "");
			InputStream in = SharkTransactionImpl.class.getClassLoader().getResourceAsStream("plusworkflow.properties");
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			settings = p;
		}
		Properties p = new Properties();
		for (String k : settings.stringPropertyNames())
			p.setProperty(k, System.getProperty(k, settings.getProperty(k)));
		return p;
	}

	/** The open JDBC connection of this transaction. */
	public Connection getConnection() throws TransactionException {
		if (connection == null)
			throw new TransactionException("Transaction already finished");
		return connection;
	}

	/**
	 * The connection of any transaction given to the engine: one of ours, or a wrapper that hands out
	 * the wrapped transaction through a public no-argument getter.
	 */
	public static Connection connectionOf(Object t) throws TransactionException {
		for (int depth = 0; t != null && depth < 5; depth++) {
			if (t instanceof SharkTransactionImpl)
				return ((SharkTransactionImpl) t).getConnection();
			Object inner = null;
			for (Method m : t.getClass().getMethods()) {
				if (m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class
						&& (SharkTransaction.class.isAssignableFrom(m.getReturnType()) || UserTransaction.class.isAssignableFrom(m.getReturnType()))) {
					try {
						inner = m.invoke(t);
					} catch (Exception e) {
						throw new TransactionException("Cannot unwrap transaction " + t, e);
					}
					if (inner != null && inner != t)
						break;
				}
			}
			t = inner == t ? null : inner;
		}
		throw new TransactionException("No engine transaction given");
	}

	public void commit() throws TransactionException {
		try {
			if (!joined)
				getConnection().commit();
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		} finally {
			release();
		}
	}

	public void rollback() throws TransactionException {
		try {
			if (!joined)
				getConnection().rollback();
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		} finally {
			release();
		}
	}

	/** Closes the connection; work not committed is lost. */
	public void release() {
		if (connection != null) {
			try {
				if (!joined)
					connection.close();
			} catch (SQLException e) {
				// closed already
			}
			connection = null;
		}
	}

	public void setReadOnly(boolean readOnly) {
		try {
			if (!joined)
				getConnection().setReadOnly(readOnly);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
