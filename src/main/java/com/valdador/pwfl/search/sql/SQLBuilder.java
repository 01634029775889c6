/*
 * Builds a native SQL query from a base query by appending filter conditions and sorting, then
 * turns it into a Hibernate SQLQuery with scalar columns, named parameters and optional paging.
 * The query, count query, parameters, scalars, filters and sorters are held as mutable state.
 * Callers must add filters, parameters and scalars before calling createSQLQuery or
 * createCountQuery, because each call reads the current state. The main and count queries share
 * the same filters and parameters, so the total and the page come from the same conditions.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.Type;

/**
 * Zapytanie SQL z parametrami nazwanymi, skalarami, filtrami i sortowaniem.
 */
public class SQLBuilder {

	/**
	 * The base query used by buildQuery(); the count query goes through the same filters but is
	 * never sorted or paged.
	 */
	private String query;
	private String countQuery;
	/**
	 * Values are looked up by name only for parameters that the built query actually names, so
	 * extra entries are ignored.
	 */
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private Map<String, Type> scalars = new LinkedHashMap<String, Type>();
	private List<SQLFilter> filters = new ArrayList<SQLFilter>();
	private List<Sorter> sorters = new ArrayList<Sorter>();

	public SQLBuilder() {
	}

	public SQLBuilder(String query) {
		this.query = query;
	}

	/**
	 * Zapytanie z warunkami filtrów i sortowaniem.
	 */
	public String buildQuery() {
		StringBuilder sb = new StringBuilder(buildQuery(query));
		SQLQueryBuilder.buildOrder(sb, sorters);
		return sb.toString();
	}

	/**
	 * Podane zapytanie z dopisanymi warunkami filtrów (bez sortowania).
	 */
	public String buildQuery(String baseQuery) {
		StringBuilder sb = new StringBuilder(baseQuery);
		if (!filters.isEmpty()) {
			// The (?s) flag lets . match line breaks, so a where clause on any line counts. The
			// keyword must have whitespace on both sides. For example, "select * from t where a =
			// 1" gets " and ", while "select * from t" gets " where ".
			sb.append(baseQuery.toLowerCase().matches("(?s).*\\swhere\\s.*") ? " and " : " where ");
			SQLQueryBuilder.buildWhere(sb, filters);
		}
		return sb.toString();
	}

	public SQLQuery createSQLQuery(Session session) {
		return createSQLQuery(session, null, null);
	}

	/**
	 * Zapytanie gotowe do wykonania; start/limit null lub limit <= 0 - bez ograniczenia.
	 */
	public SQLQuery createSQLQuery(Session session, Integer start, Integer limit) {
		SQLQuery sql = session.createSQLQuery(buildQuery());
		for (Map.Entry<String, Type> scalar : scalars.entrySet()) {
			sql.addScalar(scalar.getKey(), scalar.getValue());
		}
		applyParameters(sql);
		// A null or zero start leaves the first result unset, which has the same effect as
		// starting at 0.
		if (start != null && start > 0) {
			sql.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			sql.setMaxResults(limit);
		}
		return sql;
	}

	/**
	 * Zapytanie zliczające (countQuery, pierwsza kolumna wyniku to liczba).
	 */
	public SQLQuery createCountQuery(Session session) {
		SQLQuery sql = session.createSQLQuery(buildQuery(countQuery));
		applyParameters(sql);
		return sql;
	}

	/**
	 * Ustawia te parametry, które występują w zapytaniu.
	 */
	public void applyParameters(Query q) {
		// Each name in the query is set even when it is absent from the map, in which case it is
		// set to null. Collections and arrays are bound as lists, for example for "in (:ids)".
		for (String name : q.getNamedParameters()) {
			Object value = parameters.get(name);
			if (value instanceof Collection) {
				q.setParameterList(name, (Collection<?>) value);
			} else if (value instanceof Object[]) {
				q.setParameterList(name, (Object[]) value);
			} else {
				q.setParameter(name, value);
			}
		}
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void addScalar(String column, Type type) {
		scalars.put(column, type);
	}

	public Map<String, Type> getScalars() {
		return scalars;
	}

	public void addFilter(SQLFilter filter) {
		filters.add(filter);
	}

	public List<SQLFilter> getFilters() {
		return filters;
	}

	public List<Sorter> getSorters() {
		return sorters;
	}

	public void setSorters(List<Sorter> sorters) {
		// A null list is replaced with an empty one, so getSorters() does not return null after
		// this setter.
		this.sorters = sorters == null ? new ArrayList<Sorter>() : sorters;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getCountQuery() {
		return countQuery;
	}

	public void setCountQuery(String countQuery) {
		this.countQuery = countQuery;
	}
}
