/*
 * Serves a paged, sortable list of active users, with optional filters for organisational units,
 * roles and typed text. getDataChooserResult and getDataChooserResultSize both build their FROM
 * and WHERE parts through buildFromWhere. That method also registers the named parameters on the
 * same SQLBuilder, so the count and the page apply identical filters. COLUMNS fixes the output
 * keys, their order, and the names accepted for sorting and filtering.
 */
package com.valdador.cuf.form.datachooser;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Data chooser użytkowników (aktywnych). Kolumny wyniku: userName, firstName, lastName, fullName ("imię nazwisko"),
 * reverseName ("nazwisko imię"), email.
 * <p>
 * Klucze: ouSymbols - symbole jednostek organizacyjnych (rozdzielone ","), subOrgUnits - "true": także jednostki
 * podrzędne, roles - role "pakiet:proces:rola" lub "rola" (rozdzielone ","), filterBy - kolumna, w której szukany jest
 * wpisany tekst (domyślnie fullName).
 */
public class UserChooser implements DataChooser {

	public static final String QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";

	/**
	 * Maps each output key to its SQL expression. It serves as the select list and as the set of
	 * accepted sort and filterBy names; any other name falls back to a default column.
	 */
	private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();
	static {
		COLUMNS.put("userName", "u.userid");
		COLUMNS.put("firstName", "u.firstname");
		COLUMNS.put("lastName", "u.lastname");
		COLUMNS.put("fullName", "coalesce(u.firstname, '') || ' ' || coalesce(u.lastname, '')");
		COLUMNS.put("reverseName", "coalesce(u.lastname, '') || ' ' || coalesce(u.firstname, '')");
		COLUMNS.put("email", "u.email");
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		StringBuilder select = new StringBuilder("SELECT DISTINCT ");
		for (Map.Entry<String, String> column : COLUMNS.entrySet()) {
			select.append(column.getValue()).append(" AS \"").append(column.getKey()).append("\", ");
		}
		// Drops the trailing ", " left after the last column.
		select.setLength(select.length() - 2);
		// A null or unknown sort property sorts by lastName.
		String order = COLUMNS.containsKey(sOrderProperty) ? "\"" + sOrderProperty + "\"" : "\"lastName\"";
		// Any direction other than DESC, in any case, sorts ascending.
		String direction = "DESC".equalsIgnoreCase(sOrder) ? " DESC" : " ASC";
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery(select + buildFromWhere(builder, mCriteria, mCustomKeys) + " ORDER BY " + order + direction);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : FinderFactory.getSQLFinder().find(builder, nStartItem, nLimit)) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (String column : COLUMNS.keySet()) {
				Object value = row.get(column);
				// Null values become empty strings and other values are trimmed, so every record
				// holds all six keys.
				record.put(column, value == null ? "" : value.toString().trim());
			}
			result.add(record);
		}
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		SQLBuilder builder = new SQLBuilder();
		// Counts distinct user ids because the joins with positions and roles can yield one row
		// per matching position.
		builder.setQuery("SELECT count(DISTINCT u.oid) AS count" + buildFromWhere(builder, mCriteria, mCustomKeys));
		List<Map<String, Object>> rows = FinderFactory.getSQLFinder().find(builder);
		// No row gives 0. The value is cast through Number, so any numeric type the finder returns
		// is accepted.
		return rows.isEmpty() ? 0 : ((Number) rows.get(0).get("count")).intValue();
	}

	private String buildFromWhere(SQLBuilder builder, Map<String, String> criteria, Map<String, String> customKeys) {
		// Null custom keys act as an empty map, meaning no unit, role or filterBy settings.
		Map<String, String> keys = customKeys != null ? customKeys : new LinkedHashMap<String, String>();
		List<String> ouSymbols = split(keys.get("ouSymbols"));
		List<String> roles = split(keys.get("roles"));
		StringBuilder sql = new StringBuilder(" FROM usertable u");
		// Positions are joined once whenever either the unit filter or the role filter needs them.
		if (!ouSymbols.isEmpty() || !roles.isEmpty()) {
			sql.append(" JOIN pm_positions p ON p.userid = u.oid");
		}
		if (!ouSymbols.isEmpty()) {
			sql.append(" JOIN pm_organizationalunits ou ON ou.id = p.organizationalunitid");
		}
		if (!roles.isEmpty()) {
			sql.append(" JOIN pm_positions_roles pr ON pr.positionid = p.id JOIN pm_roles r ON r.id = pr.roleid");
		}
		sql.append(" WHERE (u.active IS NULL OR u.active = true)");
		if (!ouSymbols.isEmpty()) {
			if ("true".equalsIgnoreCase(keys.get("subOrgUnits"))) {
				// With subOrgUnits, a recursive query collects the listed units and then, level by
				// level, every unit below them via higherorganizationalunitid.
				sql.append(" AND ou.id IN (WITH RECURSIVE sub(id) AS (SELECT id FROM pm_organizationalunits"
						+ " WHERE organizationalunitsymbol IN (:ouSymbols) UNION SELECT o.id FROM pm_organizationalunits o"
						+ " JOIN sub s ON o.higherorganizationalunitid = s.id) SELECT id FROM sub)");
			} else {
				sql.append(" AND ou.organizationalunitsymbol IN (:ouSymbols)");
			}
			builder.setParameter("ouSymbols", ouSymbols);
		}
		if (!roles.isEmpty()) {
			sql.append(" AND (");
			// Each role gets its own numbered parameters. For example, "pkg:proc:mgr,clerk" gives
			// (r.roleid = :role0 AND r.packageid = :rolePackage0 AND r.processdefid =
			// :roleProcess0) OR (r.roleid = :role1). The role id is always the last part, so "a:b"
			// matches role "b" with no package or process condition.
			for (int i = 0; i < roles.size(); i++) {
				String[] parts = roles.get(i).split(":");
				sql.append(i > 0 ? " OR " : "").append("(r.roleid = :role").append(i);
				builder.setParameter("role" + i, parts[parts.length - 1]);
				if (parts.length == 3) {
					sql.append(" AND r.packageid = :rolePackage").append(i).append(" AND r.processdefid = :roleProcess").append(i);
					builder.setParameter("rolePackage" + i, parts[0]);
					builder.setParameter("roleProcess" + i, parts[1]);
				}
				sql.append(")");
			}
			sql.append(")");
		}
		String filter = criteria != null ? criteria.get(QUERY_CRITERIA_KEY) : null;
		if (StringUtils.isNotBlank(filter)) {
			// An absent or unknown filterBy searches fullName. Matching is a case-insensitive
			// substring match; for example, " Ann " becomes %ann%.
			String filterBy = COLUMNS.containsKey(keys.get("filterBy")) ? keys.get("filterBy") : "fullName";
			sql.append(" AND lower(").append(COLUMNS.get(filterBy)).append(") LIKE :filtr");
			builder.setParameter("filtr", "%" + filter.trim().toLowerCase() + "%");
		}
		return sql.toString();
	}

	private List<String> split(String value) {
		List<String> values = new ArrayList<String>();
		// Blank input and blank items are dropped, so "a, ,b," yields [a, b].
		if (StringUtils.isNotBlank(value)) {
			for (String v : Arrays.asList(value.split(","))) {
				if (StringUtils.isNotBlank(v)) {
					values.add(v.trim());
				}
			}
		}
		return values;
	}
}
