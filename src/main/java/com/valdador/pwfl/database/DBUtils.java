package com.valdador.pwfl.database;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.workflowData.XpdlTools;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Package;

/**
 * Połączenia JDBC do bazy systemu (ustawienia db.* z plusworkflow.properties, nadpisywane właściwościami
 * systemowymi o tych samych nazwach) i pomocnicze operacje SQL.
 */
public class DBUtils {

	private static Logger log = Logger.getLogger(DBUtils.class);

	public static final String SETTINGS_FILE = "plusworkflow.properties";

	private static Properties settings;

	/**
	 * Ustawienie z pliku plusworkflow.properties (albo z właściwości systemowej o tej samej nazwie).
	 */
	public static synchronized String getSetting(String key) {
		if (settings == null) {
			Properties p = new Properties();
			p.setProperty("db.driver", "org.postgresql.Driver");
			p.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/plusworkflow");
			p.setProperty("db.username", "postgres");
			p.setProperty("db.password", "");
			InputStream in = DBUtils.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
			if (in != null) {
				try {
					p.load(in);
				} catch (IOException e) {
					log.error("Nie udało się odczytać " + SETTINGS_FILE, e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						log.warn(e.getMessage(), e);
					}
				}
			}
			settings = p;
		}
		return System.getProperty(key, settings.getProperty(key));
	}

	/**
	 * Nowe połączenie do bazy systemu.
	 */
	public static Connection getConnection() throws SQLException {
		try {
			Class.forName(getSetting("db.driver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException("Brak sterownika JDBC " + getSetting("db.driver"), e);
		}
		return DriverManager.getConnection(getSetting("db.url"), getSetting("db.username"), getSetting("db.password"));
	}

	/**
	 * Nowe połączenie do bazy systemu albo null, gdy nie udało się połączyć.
	 */
	public static Connection connectToDB() {
		try {
			return getConnection();
		} catch (SQLException e) {
			log.error("Nie udało się połączyć z bazą danych: " + e.getMessage(), e);
			return null;
		}
	}

	public static boolean closeConnection(Connection connection) {
		if (connection == null) {
			return false;
		}
		try {
			connection.close();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Tworzy tabelę indeksów procesu: id, processid i kolumna na każdą zmienną procesu (typ wg typu zmiennej).
	 */
	public static boolean createIndecesTable(Package pack, String processDefId, String indecesTable) {
		if (HibernateUtil.tableExists(indecesTable)) {
			return true;
		}
		StringBuilder sql = new StringBuilder("create table ").append(indecesTable)
				.append(" (id bigserial primary key, processid varchar(100) not null");
		for (String column : XpdlTools.getProcessVariableColumns(pack, processDefId)) {
			sql.append(", ").append(column);
		}
		sql.append(")");
		Connection connection = connectToDB();
		if (connection == null) {
			return false;
		}
		try {
			Statement st = connection.createStatement();
			try {
				st.executeUpdate(sql.toString());
				st.executeUpdate("create index " + indecesTable + "_pid_idx on " + indecesTable + " (processid)");
			} finally {
				st.close();
			}
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			closeConnection(connection);
		}
	}

	/**
	 * Dopisuje do zapytania warunek " and pole like 'wartość'" (gwiazdka w wartości to dowolny ciąg znaków).
	 */
	public static String CreatWhereStatement(String sQuerry, String sFieldName, String sValue, boolean bUpperCase) {
		return sQuerry + " and " + likeCondition(sFieldName, sValue, bUpperCase);
	}

	/**
	 * Dopisuje do zapytania warunek " and (pole1 like 'wartość' or pole2 like 'wartość')".
	 */
	public static String CreatWhereStatementOR(String sQuerry, String sFieldName, String sFieldName2, String sValue,
			boolean bUpperCase) {
		return sQuerry + " and (" + likeCondition(sFieldName, sValue, bUpperCase) + " or "
				+ likeCondition(sFieldName2, sValue, bUpperCase) + ")";
	}

	private static String likeCondition(String field, String value, boolean upperCase) {
		String pattern = value.replace("'", "''").replace('*', '%');
		if (upperCase) {
			return "upper(" + field + ") like upper('" + pattern + "')";
		}
		return field + " like '" + pattern + "'";
	}
}
