/*
 * Read-only Hibernate queries for organizational units: by a user holding a position in them, by
 * name and by symbol, plus a user's units expanded with all their descendants. Each query goes
 * through find, which turns the requested association paths into fetch joins and removes duplicate
 * root rows.
 */
package com.valdador.pwfl.administration.structure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("organizationalUnitFinder")
@Transactional(readOnly = true)
public class OrganizationalUnitFinderImpl implements OrganizationalUnitFinder {

	@Autowired
	private SessionFactory sessionFactory;

	public List<OrganizationalUnit> findByUserName(String userName, String... joins) {
		// Builds a subquery of unit ids taken from the user's positions. Selecting units whose id
		// is in it returns a unit once, even when the user holds several positions there.
		DetachedCriteria ouIds = DetachedCriteria.forClass(Position.class);
		ouIds.createAlias("user", "u");
		ouIds.add(Restrictions.eq("u.userName", userName));
		ouIds.setProjection(Projections.property("organizationalUnit.id"));
		DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
		dc.add(Subqueries.propertyIn("id", ouIds));
		return find(dc, joins);
	}

	public List<OrganizationalUnit> getSubOrganizationalUnitsForUser(String userName) {
		// The insertion-ordered set yields each of the user's units followed depth-first by its
		// descendants, with no unit listed twice.
		Set<OrganizationalUnit> result = new LinkedHashSet<OrganizationalUnit>();
		for (OrganizationalUnit ou : findByUserName(userName)) {
			addWithSubOus(ou, result);
		}
		return new ArrayList<OrganizationalUnit>(result);
	}

	public List<OrganizationalUnit> findByName(String name, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
		dc.add(Restrictions.eq("name", name));
		return find(dc, joins);
	}

	public OrganizationalUnit findBySymbol(String symbol, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
		dc.add(Restrictions.eq("symbol", symbol));
		List<OrganizationalUnit> list = find(dc, joins);
		// Returns the first match, or null when no unit has the symbol.
		return list.isEmpty() ? null : list.get(0);
	}

	private void addWithSubOus(OrganizationalUnit ou, Set<OrganizationalUnit> result) {
		// Descends only when the unit is new to the set, so a unit reachable through two parents,
		// or through a cycle, is walked once.
		if (result.add(ou)) {
			for (OrganizationalUnit sub : ou.getSubOus()) {
				addWithSubOus(sub, result);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List<OrganizationalUnit> find(DetachedCriteria dc, String[] joins) {
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		Criteria c = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		// Fetch joins on collections repeat the root row once per child; this transformer
		// collapses the repeats.
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c.list();
	}
}
