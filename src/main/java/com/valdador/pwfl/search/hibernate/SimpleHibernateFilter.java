/*
 * Compares one property with one value and turns the comparison into a Hibernate Criterion by
 * switching over FilterOperator; the two-argument constructor defaults to EQ.
 */
package com.valdador.pwfl.search.hibernate;

import com.valdador.pwfl.search.FilterOperator;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Warunek na jednej właściwości: property operator value.
 */
public class SimpleHibernateFilter implements HibernateFilter {

	private String property;
	private Object value;
	private FilterOperator operator;

	public SimpleHibernateFilter(String property, Object value, FilterOperator operator) {
		this.property = property;
		this.value = value;
		this.operator = operator;
	}

	public SimpleHibernateFilter(String property, Object value) {
		this(property, value, FilterOperator.EQ);
	}

	public Criterion buildCriterion() {
		// A null operator makes the switch throw NullPointerException.
		switch (operator) {
		case EQ:
			// A null value turns EQ into IS NULL, and NE below into IS NOT NULL, instead of
			// comparing with null.
			return value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value);
		case NE:
			return value == null ? Restrictions.isNotNull(property) : Restrictions.ne(property, value);
		case LT:
			return Restrictions.lt(property, value);
		case LE:
			return Restrictions.le(property, value);
		case GT:
			return Restrictions.gt(property, value);
		case GE:
			return Restrictions.ge(property, value);
		case LIKE:
			return Restrictions.like(property, value);
		// Case-insensitive match, unlike LIKE above.
		case ILIKE:
			return Restrictions.ilike(property, value);
		case IN:
			// IN accepts a Collection or an Object array; any other value type fails the array
			// cast with ClassCastException.
			if (value instanceof Collection) {
				return Restrictions.in(property, (Collection<?>) value);
			}
			return Restrictions.in(property, (Object[]) value);
		case ISNULL:
			// ISNULL and ISNOTNULL ignore the value.
			return Restrictions.isNull(property);
		case ISNOTNULL:
			return Restrictions.isNotNull(property);
		default:
			throw new IllegalArgumentException("Nieobsługiwany operator: " + operator);
		}
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	public FilterOperator getOperator() {
		return operator;
	}
}
