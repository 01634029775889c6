/*
 * Keeps per-process index tables in step with XPDL package definitions, and parses key=value
 * extended attribute text into a map. After a package update,
 * updateDataBaseAfterSharkPackageUpdate loads the package and handles each workflow process in
 * turn. A process without a table has one created for it. For an existing table, each "name type"
 * string from getProcessVariableColumns is added as a column, with getColumnType mapping the
 * variable's Java type to a SQL type. The add uses "if not exists", so repeating the update leaves
 * columns already present as they are.
 */
package com.talrarex.util.workflowData;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.database.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Narzędzia definicji XPDL: atrybuty rozszerzone, tabele indeksów procesów (pm_idx_&lt;id definicji procesu&gt;,
 * kolumna na zmienną procesu).
 */
public class XpdlTools {

	private static Logger log = Logger.getLogger(XpdlTools.class);

	/**
	 * Katalog aplikacji (ustawiany przy starcie).
	 */
	public static String basePath;

	/**
	 * The table name for a process is this prefix followed by its process definition id, e.g.
	 * process "invoice" gives pm_idx_invoice.
	 */
	public static final String INDEX_TABLE_PREFIX = "pm_idx_";

	/**
	 * Wartość atrybutu rozszerzonego w postaci linii klucz=wartość jako mapa.
	 */
	public static Map<String, String> parseExtendedAttributeValueToMap(String value) {
		// The linked map keeps keys in line order; a repeated key keeps its first position but
		// takes the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (value == null) {
			return map;
		}
		for (String line : value.split("\r?\n")) {
			int separator = line.indexOf('=');
			// separator > 0 skips lines without '=' and lines that start with it (empty key); only
			// the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
			if (separator > 0) {
				map.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		}
		return map;
	}

	/**
	 * Kolumny tabeli indeksów procesu: "nazwa typ" dla każdej zmiennej procesu (i pakietu).
	 */
	public static List<String> getProcessVariableColumns(Package pack, String processDefId) {
		List<String> columns = new ArrayList<String>();
		// Keys are lower-cased ids, so a process variable overrides a package variable whose id
		// differs only in case. Package fields are inserted first and keep their column position
		// when overridden.
		Map<String, DataField> fields = new LinkedHashMap<String, DataField>();
		for (DataField field : pack.getDataFields().toElements()) {
			fields.put(field.getId().toLowerCase(), field);
		}
		WorkflowProcess process = pack.getWorkflowProcess(processDefId);
		if (process != null) {
			for (DataField field : process.getDataFields().toElements()) {
				fields.put(field.getId().toLowerCase(), field);
			}
		}
		// Variables named id or processid, in any case, get no column.
		fields.remove("id");
		fields.remove("processid");
		for (Map.Entry<String, DataField> field : fields.entrySet()) {
			columns.add(field.getKey() + " " + getColumnType(field.getValue()));
		}
		return columns;
	}

	private static String getColumnType(DataField field) {
		// Array variables skip the type lookup and end up as varchar(4000), as does any Java type
		// not matched below.
		String javaType = field.getIsArray() ? "" : field.getDataType().getJavaType();
		if ("java.lang.Long".equals(javaType)) {
			return "bigint";
		}
		if ("java.lang.Double".equals(javaType)) {
			return "double precision";
		}
		if ("java.util.Date".equals(javaType)) {
			return "timestamp";
		}
		return "varchar(4000)";
	}

	/**
	 * Po aktualizacji pakietu dodaje do tabel indeksów jego procesów kolumny nowych zmiennych (tabele, których
	 * brak, tworzy).
	 */
	public static void updateDataBaseAfterSharkPackageUpdate(String packageId) {
		Package pack = XpdlPackageManager.getInstance().getPackage(packageId);
		if (pack == null) {
			return;
		}
		for (WorkflowProcess process : pack.getWorkflowProcesses().toElements()) {
			String table = INDEX_TABLE_PREFIX + process.getId();
			// A missing table is handed to DBUtils.createIndecesTable, and the alter statements
			// are skipped for it.
			if (!HibernateUtil.tableExists(table)) {
				DBUtils.createIndecesTable(pack, process.getId(), table);
				continue;
			}
			Connection connection = DBUtils.connectToDB();
			try {
				Statement st = connection.createStatement();
				try {
					for (String column : getProcessVariableColumns(pack, process.getId())) {
						// Runs one statement per column. A failing statement ends the loop for
						// this table and the error is logged, but the next process is still
						// handled.
						st.executeUpdate("alter table " + table + " add column if not exists " + column);
					}
				} finally {
					st.close();
				}
			} catch (SQLException e) {
				log.error("Nie udało się zaktualizować tabeli indeksów " + table, e);
			} finally {
				// The connection is closed whether the alter statements succeed or throw.
				DBUtils.closeConnection(connection);
			}
		}
	}
}
