/*
 * Query contract for substitutions. It covers listing all substitutions or those of one user,
 * finding overlaps with a given substitution, finding those of a user's units with or without
 * sub-units, and searching by criteria or filters. The paged variants take a Pagination and return
 * a CountedResult.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.hibernate.HibernateFilter;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.joda.time.LocalDate;

public interface SubstitutionFinder {

	List<Substitution> getAll(String... joins);

	List<Substitution> findByCriteria(DetachedCriteria dc);

	CountedResult<Substitution> getCountedResult(DetachedCriteria dc, Pagination pagination);

	/** Wszystkie zastępstwa nie zakończone przed fromDate (null - bez ograniczenia). */
	CountedResult<Substitution> findAll(LocalDate fromDate, Pagination pagination);

	CountedResult<Substitution> findAllForUser(String userName, LocalDate fromDate, Pagination pagination);

	List<Substitution> findOverlappedSubstitutions(Substitution substitution);

	CountedResult<Substitution> findSubstitutionsForUserOus(String userName, LocalDate fromDate, boolean includeSubOus,
			Pagination pagination);

	CountedResult<Substitution> findByFilters(HibernateFilter filters, Pagination pagination);
}
