/*
 * Adapts SimpleHibernateFilter to user searches by passing the property path of a
 * UserPropertyFilter constant, such as groups.name, together with the value and operator.
 */
package com.valdador.pwfl.administration.user.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;

public class SimpleHibernateUserFilter extends SimpleHibernateFilter {

	public SimpleHibernateUserFilter(UserPropertyFilter property, Object value, FilterOperator operator) {
		super(property.getProperty(), value, operator);
	}
}
