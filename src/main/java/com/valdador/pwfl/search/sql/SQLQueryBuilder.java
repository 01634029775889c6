/*
 * Static helpers that append WHERE conditions and an ORDER BY clause to a query held in a
 * StringBuilder; the caller writes the surrounding keyword such as "where".
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.util.List;

/**
 * Składanie fragmentów zapytań SQL.
 */
public class SQLQueryBuilder {

	/**
	 * Dopisuje warunki filtrów złączone przez "and" (bez słowa "where").
	 */
	public static void buildWhere(StringBuilder query, List<? extends SQLFilter> filters) {
		// A null list appends nothing, while an empty list appends only the trailing space, so the
		// caller decides whether "where" is needed.
		if (filters == null) {
			return;
		}
		boolean first = true;
		for (SQLFilter filter : filters) {
			if (!first) {
				query.append(" and ");
			}
			// Parentheses keep an "or" inside one filter from binding across the "and"; e.g. "a=1
			// or b=2" and "c=3" give "(a=1 or b=2) and (c=3) ".
			query.append("(").append(filter.getSQL()).append(")");
			first = false;
		}
		query.append(" ");
	}

	public static void buildOrder(StringBuilder query, List<Sorter> sorters) {
		if (sorters == null || sorters.isEmpty()) {
			return;
		}
		query.append(" order by ");
		for (int i = 0; i < sorters.size(); i++) {
			Sorter sorter = sorters.get(i);
			if (i > 0) {
				query.append(", ");
			}
			query.append(sorter.getProperty());
			// Only DESC gives "desc"; any other direction, null included, sorts ascending.
			query.append(sorter.getDirection() == SortDirection.DESC ? " desc" : " asc");
		}
	}
}
