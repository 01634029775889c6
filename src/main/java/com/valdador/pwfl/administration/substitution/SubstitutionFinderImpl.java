/*
 * Builds Hibernate criteria queries that look up Substitution records, in which one user stands in
 * for another, optionally for a role and a process definition. Every query restricts dates by
 * comparing epoch-millisecond values in the lStartDate and lFinishDate properties, where a null
 * finish means the substitution never ends. The helper addFromDateRestriction drops substitutions
 * that ended before a given day, and addJoins makes the two users and the role load in the same
 * query. Paged lookups go to the inherited getCountedResult, while findOverlappedSubstitutions
 * returns a plain list. The ouFinder bean supplies the organizational units whose members'
 * substitutions are searched.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("substitutionFinder")
@Transactional
public class SubstitutionFinderImpl extends BaseFinderImpl<Substitution, Long, SubstitutionDao>
		implements SubstitutionFinder {

	@Autowired
	SubstitutionService service;

	/**
	 * Used only by findSubstitutionsForUserOus to resolve which units the user belongs to or
	 * oversees.
	 */
	@Autowired
	OrganizationalUnitFinder ouFinder;

	@Autowired
	public void setDao(SubstitutionDao dao) {
		this.dao = dao;
	}

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.administration.substitution.SubstitutionFinder#findAll(org.joda.time.LocalDate, com.valdador.pwfl.search.Pagination)
	 */
	@Override
	public CountedResult<Substitution> findAll(LocalDate fromDate, Pagination pagination) {
		DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
		addFromDateRestriction(dc, fromDate);
		addJoins(dc);
		dc.createAlias("substituted", "substituted");
		dc.createAlias("substitute", "substitute");
		// A left outer join is used because role may be null, and an inner join would drop
		// substitutions that have no role.
		dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);
		return getCountedResult(dc, pagination.getSorter(), pagination.getStart(), pagination.getLimit());
	}

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.administration.substitution.SubstitutionFinder#findAllForUser(java.lang.String, org.joda.time.LocalDate, com.valdador.pwfl.search.Pagination)
	 */
	@Override
	public CountedResult<Substitution> findAllForUser(String userName, LocalDate fromDate, Pagination pagination) {
		DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
		addFromDateRestriction(dc, fromDate);

		// The user matches when they are either the one being replaced or the one standing in.
		Disjunction or = Restrictions.disjunction();

		dc.createAlias("substituted", "substituted");
		or.add(Restrictions.eq("substituted.userName", userName));
		dc.createAlias("substitute", "substitute");
		or.add(Restrictions.eq("substitute.userName", userName));
		dc.add(or);
		dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);
		addJoins(dc);

		return getCountedResult(dc, pagination.getSorter(), pagination.getStart(), pagination.getLimit());
	}

	@Override
	public List<Substitution> findOverlappedSubstitutions(final Substitution substitution) {
		Long id = substitution.getId();
		String processDefId = substitution.getProcessDefId();
		Role role = substitution.getRole();
		User substituted = substitution.getSubstituted();
		User substitute = substitution.getSubstitute();
		Long startDate = substitution.getStartDate().toDateTime().getMillis();
		Long finishDate = null;
		if (substitution.getFinishDate() != null) {
			finishDate = substitution.getFinishDate().toDateTime().getMillis();
		}

		DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
		// A saved substitution is excluded so it does not report itself as overlapping.
		if (id != null) {
			dc.add(Restrictions.ne("id", id));
		}
        // A substitution without a process covers all processes, so it collides only with other
        // process-free ones. A specific process collides with process-free substitutions and with
        // the same process.
        if (processDefId == null) {
            dc.add(Restrictions.isNull("processDefId"));
        } else {
            Disjunction orProcess = Restrictions.disjunction();
            orProcess.add(Restrictions.isNull("processDefId"));
            orProcess.add(Restrictions.eq("processDefId", processDefId));
            dc.add(orProcess);
        }
        dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);
		// Role works the same way: no role collides only with role-free entries, and a given role
		// collides with role-free entries or the same role id.
		if (role == null) {
            dc.add(Restrictions.isNull("role.id"));
        } else {
            Disjunction orRole = Restrictions.disjunction();
            orRole.add(Restrictions.isNull("role"));
            orRole.add(Restrictions.eq("role.id", role.getId()));
            dc.add(orRole);
        }

		// With a bounded new range, an existing one overlaps if it contains the new start,
		// contains the new finish, or lies entirely inside. For example, new 10–20 matches
		// existing 5–12 through the first branch, 15–open through the second and 12–15 through the
		// third.
		if (finishDate != null) {
			Disjunction or = Restrictions.disjunction();

			Disjunction orStart = Restrictions.disjunction();
			Conjunction andStart = Restrictions.conjunction();

			andStart.add(Restrictions.le("lStartDate", startDate));
			orStart.add(Restrictions.isNull("lFinishDate"));
			orStart.add(Restrictions.ge("lFinishDate", startDate));
			andStart.add(orStart);
			or.add(andStart);

			Disjunction orFinish = Restrictions.disjunction();
			Conjunction andFinish = Restrictions.conjunction();

			andFinish.add(Restrictions.le("lStartDate", finishDate));
			orFinish.add(Restrictions.isNull("lFinishDate"));
            orFinish.add(Restrictions.ge("lFinishDate", finishDate));
            andFinish.add(orFinish);
			or.add(andFinish);

			Conjunction and = Restrictions.conjunction();

			and.add(Restrictions.ge("lStartDate", startDate));
			and.add(Restrictions.le("lFinishDate", finishDate));
			or.add(and);

			dc.add(or);

		} else {
			// An open-ended new range reaches forever, so any existing range that is itself open
			// or ends on or after the new start overlaps, whatever its start.
			Disjunction orStart = Restrictions.disjunction();

			orStart.add(Restrictions.isNull("lFinishDate"));
			orStart.add(Restrictions.ge("lFinishDate", startDate));
			dc.add(orStart);
		}

		dc.createAlias("substituted", "substituted");
		dc.add(Restrictions.eq("substituted.userName", substituted.getUserName()));
		dc.createAlias("substitute", "substitute");
		dc.add(Restrictions.eq("substitute.userName", substitute.getUserName()));

		addJoins(dc);
		return findByCriteria(dc);
	}

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.administration.substitution.SubstitutionFinder#findSubstitutionsForUserOus(java.lang.String, org.joda.time.LocalDate, boolean, com.valdador.pwfl.search.Pagination)
	 */
	@Override
	public CountedResult<Substitution> findSubstitutionsForUserOus(String userName, LocalDate fromDate, boolean includeSubOus, Pagination pagination) {
		
		// Choosing includeSubOus widens the search from the user's own units to the units below
		// them.
		List<OrganizationalUnit> ous = new ArrayList<OrganizationalUnit>();
        if (includeSubOus) {
            ous = ouFinder.getSubOrganizationalUnitsForUser(userName);
        } else {
            ous = ouFinder.findByUserName(userName, new String[0]);
        }        
        List<Long> ouIds = new ArrayList<Long>(ous.size());
        for (OrganizationalUnit ou : ous) {
            ouIds.add(ou.getId());
        }
        
		// If the user has no units, the result falls back to substitutions where the user is a
		// party.
		if (CollectionUtils.isNotEmpty(ouIds)) {

			DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
			addFromDateRestriction(dc, fromDate);
			Disjunction or = Restrictions.disjunction();

			dc.createAlias("substituted", "substituted");
			// Left joins through positions to units, so either user sitting in any listed unit
			// makes the substitution match.
			dc.createAlias("substituted.positions", "substitutedPositions", JoinType.LEFT_OUTER_JOIN);
			dc.createAlias("substitutedPositions.organizationalUnit", "substitutedOu", JoinType.LEFT_OUTER_JOIN);
			or.add(Restrictions.in("substitutedOu.id", ouIds));
			dc.createAlias("substitute", "substitute");
			dc.createAlias("substitute.positions", "substitutePositions", JoinType.LEFT_OUTER_JOIN);
			dc.createAlias("substitutePositions.organizationalUnit", "substituteOu", JoinType.LEFT_OUTER_JOIN);
			or.add(Restrictions.in("substituteOu.id", ouIds));

			dc.add(or);

			addJoins(dc);

			return getCountedResult(dc, pagination);
		}
		return findAllForUser(userName, fromDate, pagination);
	}

	@Override
	public CountedResult<Substitution> findByFilters(HibernateFilter filters, Pagination pagination) {
		DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);

		dc.createAlias("substituted", "substituted");
		dc.createAlias("substitute", "substitute");
		dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);

		// A null filter leaves only the joins, so all substitutions are paged.
		if (filters != null) {
			dc.add(filters.buildCriterion());
		}

		addJoins(dc);

		CountedResult<Substitution> result = getCountedResult(dc, pagination);
		return result;
	}

	/**
	 * Fetch joins load both users and the role in the main query, so reading them from the results
	 * needs no further selects.
	 */
	private void addJoins(DetachedCriteria dc) {
		dc.setFetchMode("substituted", FetchMode.JOIN);
		dc.setFetchMode("substitute", FetchMode.JOIN);
		dc.setFetchMode("role", FetchMode.JOIN);
	}

	private void addFromDateRestriction(DetachedCriteria dc, LocalDate fromDate) {
		if (fromDate != null) {
			Disjunction or = Restrictions.disjunction();
			or = Restrictions.disjunction();
			or.add(Restrictions.isNull("lFinishDate"));
			// fromDate becomes the millisecond value of that day's start in the default time zone.
			// A substitution finishing anywhere in that day or later, or never, is kept.
			or.add(Restrictions.ge("lFinishDate", fromDate.toDate().getTime()));
			dc.add(or);
		}
	}

}
