/*
 * Combines child filters into one Hibernate junction. A group is itself a filter, so groups can
 * nest into AND/OR trees.
 */
package com.valdador.pwfl.search.hibernate;

import com.valdador.pwfl.search.LogicOperator;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Restrictions;

/**
 * Grupa filtrów złączonych operatorem AND lub OR.
 */
public class GroupHibernateFilter implements HibernateFilter {

	private LogicOperator logicOperator = LogicOperator.AND;
	private List<HibernateFilter> filters = new ArrayList<HibernateFilter>();

	public Criterion buildCriterion() {
		// Anything other than OR, including a null operator, yields a conjunction.
		Junction junction = logicOperator == LogicOperator.OR ? Restrictions.disjunction() : Restrictions.conjunction();
		for (HibernateFilter filter : filters) {
			// Children build their criteria again on every call, so filters added later appear in
			// the next build.
			junction.add(filter.buildCriterion());
		}
		return junction;
	}

	public void addFilter(HibernateFilter filter) {
		filters.add(filter);
	}

	public List<HibernateFilter> getFilters() {
		return filters;
	}

	public LogicOperator getLogicOperator() {
		return logicOperator;
	}

	public void setLogicOperator(LogicOperator logicOperator) {
		this.logicOperator = logicOperator;
	}
}
