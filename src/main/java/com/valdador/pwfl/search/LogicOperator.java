/*
 * How GroupHibernateFilter joins its child filters: AND or OR.
 */
package com.valdador.pwfl.search;

public enum LogicOperator {
	AND, OR
}
