/*
 * Runs a data chooser query for the context active on the current thread, so
 * DataChooserContext.activate must precede call on that thread. call takes the SQL inline or by
 * name from pm_querydatachooser and builds parameter values from process variables plus the search
 * text. It wraps the SQL into a count query and a data query, binds both, applies sorting and
 * paging, and writes string rows and the total into the context's DataChooserResult.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wykonuje zapytanie data choosera dla bieżącego DataChooserContext: parametry z kontekstu zadania,
 * tekst wyszukiwania jako parametr :query ("%tekst%"), sortowanie i stronicowanie; wynik do DataChooserResult.
 */
@Component
public class DataChooserEvaluator {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public void call(DataChooserDeclaration declaration, ActivityContextMap context) {
		// Fails with IllegalStateException before any database work when no context is active.
		DataChooserContext dcContext = DataChooserContext.current();
		Session session = sessionFactory.getCurrentSession();
		String sql = declaration.getSql();
		// Inline SQL takes precedence; the name lookup runs only for blank sql and takes the first
		// matching row.
		if (StringUtils.isBlank(sql)) {
			sql = (String) session.createSQLQuery("select query from pm_querydatachooser where name = :name")
					.setParameter("name", declaration.getQuery()).setMaxResults(1).uniqueResult();
			if (sql == null) {
				throw new IllegalArgumentException("Brak zapytania data choosera: " + declaration.getQuery());
			}
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> p : declaration.getParameters().entrySet()) {
			// Declared parameters map a query parameter name to a variable id; a missing variable
			// gives null, which bind later turns into "".
			params.put(p.getKey(), value(context.getVariable(p.getValue()), declaration.getVariableSetRow()));
		}
		String text = dcContext.getQueryData() == null ? null : dcContext.getQueryData().getQuery();
		// The search text is always wrapped for LIKE, "abc" giving "%abc%" and no text giving
		// "%%". Being put last, it replaces a declared parameter also named "query".
		params.put("query", "%" + (text == null ? "" : text) + "%");

		// Wrapping the SQL as derived table "dc" lets the count and the data query share it
		// unchanged and lets order by use the inner query's column names.
		String base = "select * from (" + sql + ") dc";
		SQLQuery count = session.createSQLQuery("select count(*) from (" + sql + ") dc");
		SQLQuery data = session.createSQLQuery(base + order(dcContext.getQueryData() == null ? null : dcContext.getQueryData().getPagination()));
		// Both queries carry the same named parameters because they wrap the same SQL, so
		// recording the values from the count query alone fills the context's parameters.
		bind(count, params, context, declaration.getVariableSetRow(), dcContext.getParameters());
		bind(data, params, context, declaration.getVariableSetRow(), null);
		// Paging comes from the result's pagination, while ordering above came from the query
		// data's pagination.
		Pagination pagination = dcContext.getResult().getPagination();
		// A null or non-positive start reads from the first row; a null or non-positive limit
		// leaves the page uncapped.
		if (pagination != null && pagination.getStart() != null && pagination.getStart() > 0) {
			data.setFirstResult(pagination.getStart());
		}
		if (pagination != null && pagination.getLimit() != null && pagination.getLimit() > 0) {
			data.setMaxResults(pagination.getLimit());
		}
		// ALIAS_TO_ENTITY_MAP turns each row into a map of column alias to value.
		data.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : (List<Map<String, Object>>) data.list()) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				record.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
			}
			records.add(record);
		}
		dcContext.getResult().setData(records);
		// The total ignores paging: 57 matching rows with limit 10 give 10 records and total 57.
		dcContext.getResult().setTotal(((Number) count.uniqueResult()).intValue());
	}

	/**
	 * For every named parameter in the SQL text, a prepared value is preferred, otherwise the
	 * process variable with the parameter's own name is used, so SQL can reference variable ids
	 * without declaring them. Null is bound and recorded as "".
	 */
	private void bind(SQLQuery q, Map<String, Object> params, ActivityContextMap context, Integer row, Map<String, String> used) {
		for (String name : q.getNamedParameters()) {
			Object value = params.containsKey(name) ? params.get(name) : value(context.getVariable(name), row);
			q.setParameter(name, value == null ? "" : value);
			if (used != null) {
				used.put(name, value == null ? "" : value.toString());
			}
		}
	}

	/**
	 * With a row index the value comes from that row of a table variable, otherwise the variable's
	 * plain value is used.
	 */
	private Object value(Variable variable, Integer row) {
		if (variable == null) {
			return null;
		}
		return row == null ? variable.getValue() : variable.getValue(row);
	}

	/**
	 * Only a plain identifier is accepted as sort property: "name" with no direction gives " order
	 * by name ASC", while "a.b" or "name desc" give no ordering at all.
	 */
	private String order(Pagination pagination) {
		Sorter sorter = pagination == null ? null : pagination.getSorter();
		if (sorter == null || sorter.getProperty() == null || !sorter.getProperty().matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return "";
		}
		return " order by " + sorter.getProperty() + " " + (sorter.getDirection() == null ? "ASC" : sorter.getDirection().name());
	}
}
