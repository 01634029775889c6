package com.valdador.pwfl.audit;

import com.valdador.pwfl.database.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.jdbc.JDBCAppender;

/**
 * Appender JDBC audytów (logger AUDIT.AUDIT_ALL) łączący się z bazą systemu według ustawień db.*.
 */
public class AuditJdbcAppender extends JDBCAppender {

	@Override
	protected Connection getConnection() throws SQLException {
		return DBUtils.getConnection();
	}

	@Override
	protected void closeConnection(Connection connection) {
		DBUtils.closeConnection(connection);
	}
}
