/*
 * Runs a SQL query whose text is stored by name in pm_querydatachooser and serves its rows, as
 * string maps, to a paged data chooser. Both interface methods read the name from the custom keys,
 * fetch the text with getQuery, bind the same parameters through setParameters and run it with the
 * SQLFinder from FinderFactory. The size method runs a companion query whose name adds
 * COUNT_SUFFIX. Query text is read from the database on every call and never cached.
 */
package com.talrarex.CUF.util.DataChoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Data chooser wykonujący nazwane zapytanie SQL z tabeli pm_querydatachooser(name, query).
 * <p>
 * Nazwę zapytania podaje klucz data choosera {@value #QUERY_NAME_KEY}. Liczbę wierszy zwraca zapytanie
 * "&lt;nazwa&gt; (COUNT)" (kolumna count). Parametry zapytań: :filtr (tekst wpisany przez użytkownika, '%tekst%'
 * małymi literami), :first_item i :last_item (numery wierszy strony, od 1) oraz parametr o nazwie każdego
 * kryterium (pola formularza) i klucza data choosera.
 */
public class ExecuteQueryDataChooser implements DataChooser {

	private static Logger log = Logger.getLogger(ExecuteQueryDataChooser.class);

	public static final String QUERY_NAME_KEY = "queryName";
	/**
	 * Row counts come from a second stored query: for the name "orders" the count query is the row
	 * named "orders (COUNT)".
	 */
	public static final String COUNT_SUFFIX = " (COUNT)";
	/**
	 * Criteria key holding the text the user typed; setParameters lowercases it into :filtr and
	 * also binds it under this name like any other criterion.
	 */
	public static final String QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String queryName = getQueryName(mCustomKeys);
		if (queryName == null) {
			return result;
		}
		SQLBuilder builder = new SQLBuilder(getQuery(queryName));
		setParameters(builder, mCriteria, mCustomKeys);
		// Turns the zero-based start and page size into inclusive 1-based row numbers: start 20
		// and limit 10 give first_item 21 and last_item 30.
		builder.setParameter("first_item", nStartItem + 1);
		builder.setParameter("last_item", nStartItem + nLimit);
		for (Map<String, Object> row : getFinder().find(builder)) {
			// LinkedHashMap keeps the order in which the finder's row map iterates its columns;
			// values go through toString, so nulls become empty strings.
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> column : row.entrySet()) {
				record.put(column.getKey(), toString(column.getValue()));
			}
			result.add(record);
		}
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		String queryName = getQueryName(mCustomKeys);
		if (queryName == null) {
			return 0;
		}
		// Binds the same parameters as the page query except first_item and last_item, so the
		// count reflects the same filter and criteria.
		SQLBuilder builder = new SQLBuilder(getQuery(queryName + COUNT_SUFFIX));
		setParameters(builder, mCriteria, mCustomKeys);
		List<Map<String, Object>> rows = getFinder().find(builder);
		if (rows.isEmpty() || rows.get(0).isEmpty()) {
			return 0;
		}
		// Reads the column named count if present, otherwise the first column of the first row; a
		// String such as "42" is parsed with Long.valueOf and then narrowed to int.
		Object count = rows.get(0).containsKey("count") ? rows.get(0).get("count") : rows.get(0).values().iterator().next();
		return count == null ? 0 : ((Number) (count instanceof Number ? count : Long.valueOf(count.toString()))).intValue();
	}

	/** Treść zapytania o podanej nazwie. */
	public static String getQuery(String queryName) {
		// Throws IllegalStateException when no row has this name or its query is blank; if several
		// rows match, the first one returned is used.
		SQLBuilder builder = new SQLBuilder("SELECT query FROM pm_querydatachooser");
		builder.addFilter(new SimpleSQLFilter("name", queryName));
		List<Map<String, Object>> rows = getFinder().find(builder);
		if (rows.isEmpty() || StringUtils.isBlank((String) rows.get(0).get("query"))) {
			throw new IllegalStateException("W bazie danych (tabela pm_querydatachooser), nie ma zapytania o nazwie: " + queryName);
		}
		return (String) rows.get(0).get("query");
	}

	private String getQueryName(Map<String, String> mCustomKeys) {
		// A null map or a blank value is logged and yields null, which makes the callers return an
		// empty list or zero.
		String queryName = mCustomKeys != null ? mCustomKeys.get(QUERY_NAME_KEY) : null;
		if (StringUtils.isBlank(queryName)) {
			log.error("Nie podano nazwy zapytania data choosera (klucz " + QUERY_NAME_KEY + ")");
			return null;
		}
		return queryName;
	}

	private void setParameters(SQLBuilder builder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		if (mCustomKeys != null) {
			for (Map.Entry<String, String> key : mCustomKeys.entrySet()) {
				// Null values are bound as empty strings; criteria are bound after the custom
				// keys.
				builder.setParameter(key.getKey(), StringUtils.defaultString(key.getValue()));
			}
		}
		if (mCriteria != null) {
			for (Map.Entry<String, String> criterion : mCriteria.entrySet()) {
				builder.setParameter(criterion.getKey(), StringUtils.defaultString(criterion.getValue()));
			}
		}
		// Missing filter text gives "%%"; typed "Abc" gives "%abc%".
		String filter = mCriteria != null ? StringUtils.defaultString(mCriteria.get(QUERY_CRITERIA_KEY)) : "";
		builder.setParameter("filtr", "%" + filter.toLowerCase() + "%");
	}

	private static String toString(Object value) {
		if (value == null) {
			return "";
		}
		// toPlainString avoids exponent notation, so 1E+3 becomes "1000"; dates keep only the day,
		// as yyyy-MM-dd.
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		return value.toString();
	}

	private static SQLFinder getFinder() {
		return FinderFactory.getSQLFinder();
	}
}
