/*
 * Loads every row of a virtual table by name with one query that returns one row per stored value.
 * It then folds those rows into Record objects, one per record id.
 */
package com.talrarex.util.virtualtables;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wiersze tabeli wirtualnej.
 */
public class VRecord {

	/** Wiersze tabeli w kolejności dodania. */
	public static List<Record> getRecords(String tableName) {
		SQLBuilder builder = new SQLBuilder("SELECT r.id AS record_id, c.name AS column_name, v.value AS value"
				+ " FROM pm_vrecord r JOIN pm_vtable t ON t.id = r.vtable_id"
				+ " LEFT JOIN pm_vvalue v ON v.vrecord_id = r.id LEFT JOIN pm_vcolumn c ON c.id = v.vcolumn_id"
				+ " WHERE t.name = :tableName ORDER BY r.id");
		builder.setParameter("tableName", tableName);
		// The LinkedHashMap keeps the ORDER BY record-id order of first appearance.
		Map<Object, Record> records = new LinkedHashMap<Object, Record>();
		for (Map<String, Object> row : FinderFactory.getSQLFinder().find(builder)) {
			Object id = row.get("record_id");
			Record record = records.get(id);
			if (record == null) {
				// Read through Number, so any numeric type the driver returns is accepted.
				record = new Record(((Number) id).longValue());
				records.put(id, record);
			}
			// A record without values still yields one row with a null column from the left joins;
			// it is kept, empty.
			if (row.get("column_name") != null) {
				record.setValue((String) row.get("column_name"), row.get("value"));
			}
		}
		return new ArrayList<Record>(records.values());
	}
}
