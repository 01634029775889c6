/*
 * Reads every pm_rights row for one user or group over a JDBC connection supplied by the caller,
 * without Hibernate. The caller keeps ownership of the connection and of its transaction.
 */
package com.talrarex.database.authorization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Odczyt praw (pm_rights) zwyklym JDBC, na polaczeniu wywolujacego.
 */
public abstract class RightsManagerJdbc {

	/**
	 * Wszystkie prawa uzytkownika (group false) albo grupy (group true) resourceId.
	 */
	public static List<Right> getRights(Connection connection, String resourceId, boolean group) throws SQLException {
		List<Right> rights = new ArrayList<Right>();
		PreparedStatement st = connection.prepareStatement(
				"SELECT id, isgroup, level, resourceid, type FROM pm_rights WHERE resourceid = ? AND isgroup = ?");
		// The statement is closed in the finally block however the query ends. The connection
		// itself is left open.
		try {
			st.setString(1, resourceId);
			st.setBoolean(2, group);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Columns are read by position in SELECT order, and the int type is narrowed to a
				// byte. With no matching rows, the method returns an empty list, not null.
				Right right = new Right(rs.getBoolean(2), rs.getString(3), rs.getString(4), (byte) rs.getInt(5));
				right.setId(rs.getLong(1));
				rights.add(right);
			}
			rs.close();
		} finally {
			st.close();
		}
		return rights;
	}
}
