/*
 * Reads the schema script from the classpath as UTF-8 and executes it on a connection from DBUtils
 * with auto-commit off, committing on success. An SQL failure rolls back and becomes an
 * IllegalStateException, and the finally block hands the connection to DBUtils.closeConnection on
 * both paths.
 */
package com.valdador.pwfl.upgrade;

import com.valdador.pwfl.database.DBUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Przed startem silnika i Springa doprowadza schemat bazy do wersji programu: wykonuje (zwykłym JDBC, w jednej
 * transakcji) skrypt /db/schema.sql z classpath. Skrypt jest idempotentny (CREATE ... IF NOT EXISTS itd.).
 */
public class SystemUpgrader {

	private static Logger log = Logger.getLogger(SystemUpgrader.class);

	public static final String SCHEMA_RESOURCE = "/db/schema.sql";

	public void upgrade() {
		// Read before connecting, so a missing or unreadable script fails without opening a
		// connection.
		String script = readScript();
		Connection connection = null;
		try {
			connection = DBUtils.getConnection();
			// With auto-commit off, the whole script commits or rolls back together.
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			try {
				// The whole script text is sent in a single execute call.
				statement.execute(script);
			} finally {
				statement.close();
			}
			connection.commit();
			log.info("Schemat bazy danych zaktualizowany (" + SCHEMA_RESOURCE + ")");
		} catch (SQLException e) {
			rollback(connection);
			throw new IllegalStateException("Nie udało się zaktualizować schematu bazy danych: " + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	private String readScript() {
		InputStream in = SystemUpgrader.class.getResourceAsStream(SCHEMA_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Brak skryptu schematu bazy danych " + SCHEMA_RESOURCE);
		}
		try {
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("Nie udało się odczytać " + SCHEMA_RESOURCE, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * A failure of the rollback itself is only logged, so the original SQLException stays the
	 * reported cause.
	 */
	private void rollback(Connection connection) {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				log.warn(e.getMessage(), e);
			}
		}
	}
}
