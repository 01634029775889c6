/*
 * Checks whether a virtual table has a column of the given name by querying the column definitions
 * joined to their table by id.
 */
package com.talrarex.util.virtualtables;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;

/**
 * Kolumna tabeli wirtualnej.
 */
public class VColumn {

	public static boolean exists(String tableName, String columnName) {
		SQLBuilder builder = new SQLBuilder("SELECT c.id FROM pm_vcolumn c JOIN pm_vtable t ON t.id = c.vtable_id"
				+ " WHERE t.name = :tableName AND c.name = :columnName");
		builder.setParameter("tableName", tableName);
		builder.setParameter("columnName", columnName);
		return !FinderFactory.getSQLFinder().find(builder).isEmpty();
	}
}
