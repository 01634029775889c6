package com.talrarex.util.virtualtables;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;

/**
 * Tabela wirtualna: słownik definiowany przez administratora, przechowywany w tabelach pm_vtable, pm_vcolumn,
 * pm_vrecord i pm_vvalue.
 */
public class VTable {

	public static boolean exists(String tableName) {
		SQLBuilder builder = new SQLBuilder("SELECT id FROM pm_vtable WHERE name = :tableName");
		builder.setParameter("tableName", tableName);
		return !FinderFactory.getSQLFinder().find(builder).isEmpty();
	}
}
