package com.valdador.pwfl.search.hibernate;

import org.hibernate.criterion.Criterion;

/**
 * Filtr zamieniany na warunek kryteriów Hibernate.
 */
public interface HibernateFilter {

	Criterion buildCriterion();
}
