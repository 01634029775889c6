package com.talrarex.database.dbspecific;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.HibernateUtil;

/**
 * Zapytania zależne od bazy danych. Ta klasa to implementacja dla PostgreSQL; {@link #getImplementation()}
 * zwraca implementację dla bazy wskazanej w {@link HibernateUtil#getDatabaseVendor()}.
 */
public class NativeDatabase {

	private static final NativeDatabase POSTGRESQL = new NativeDatabase();
	private static final NativeDatabase ORACLE = new Oracle10g();

	public static NativeDatabase getImplementation() {
		return HibernateUtil.getDatabaseVendor() == DatabaseVendor.Oracle10g ? ORACLE : POSTGRESQL;
	}

	/**
	 * Kolumna identyfikatora obiektu w tabelach silnika Shark.
	 */
	public static String getSharkObjectIdColumnName() {
		return "oid";
	}

	/**
	 * Kolumna wersji obiektu w tabelach silnika Shark.
	 */
	public static String getSharkObjectVersionColumnName() {
		return "version";
	}

	/**
	 * Zwraca wiersz, gdy tabela istnieje, a nic, gdy nie istnieje.
	 */
	public String getTableExistsQuery(String tableName) {
		return "select 1 from information_schema.tables where table_schema = current_schema() and table_name = '"
				+ tableName.toLowerCase().replace("'", "''") + "'";
	}

	/**
	 * Bieżący czas w milisekundach od 1970 (jak kolumny czasu tabel Shark).
	 */
	public String getCurrentTimestampInMillisecondsQueryPart() {
		return "(cast(extract(epoch from current_timestamp) * 1000 as bigint))";
	}

	public String convertedToCharStatement(String column) {
		return "cast(" + column + " as varchar)";
	}

	/**
	 * Zapytanie zwracające co najwyżej limit wierszy podanego zapytania.
	 */
	public String getLimitQuery(String query, int limit) {
		return "select * from (" + query + ") limited_query limit " + limit;
	}

	/**
	 * Wskazówka blokowania dla tabel w klauzuli from (tylko MS SQL).
	 */
	public String getNolock() {
		return "";
	}

	public String getCaseInsensitiveComparisonQueryPart(String field) {
		return "upper(" + field + ")";
	}

	public int getVarcharLength() {
		return 4000;
	}

	/**
	 * Sekwencja i tabela indeksów klasy dokumentów (pm_idx000&lt;id&gt;).
	 */
	public String[] getCreateDocumentsClassTableQueries(String docClassId) {
		String table = "pm_idx000" + docClassId;
		return new String[] { getCreateSequenceQuery(table + "_id_seq", 1, 1),
				"create table " + table + " (id bigint primary key default nextval('" + table + "_id_seq'), "
						+ "fileid bigint, expiretion_date timestamp, expired integer default 0)" };
	}

	public String getCreateSequenceQuery(String sequenceName, long start, long increment) {
		return "create sequence " + sequenceName + " minvalue " + Math.min(start, 1) + " start with " + start
				+ " increment by " + increment;
	}

	public String getDropSequenceQuery(String sequenceName) {
		return "drop sequence if exists " + sequenceName;
	}

	/**
	 * Zwraca wiersz, gdy sekwencja istnieje, a nic, gdy nie istnieje.
	 */
	public String getSequenceExistsQuery(String sequenceName) {
		return "select 1 from information_schema.sequences where sequence_schema = current_schema() and sequence_name = '"
				+ sequenceName.toLowerCase().replace("'", "''") + "'";
	}

	/**
	 * Ostatnia wartość sekwencji (kolumna currval).
	 */
	public String getCurrentSequenceValueQuery(String sequenceName) {
		return "select last_value as currval from " + sequenceName;
	}

	public String getNextSequenceValueQuery(String sequenceName) {
		return "select nextval('" + sequenceName + "') as nextval";
	}

	public String getResetSequenceValueQuery(String sequenceName) {
		return "select setval('" + sequenceName + "', 1, false)";
	}

	/**
	 * Czy zapytanie z {@link #getResetSequenceValueQuery(String)} wykonuje się jako update (false - jako select).
	 */
	public boolean isResetSequenceValueQueryAnUpdate() {
		return false;
	}
}
