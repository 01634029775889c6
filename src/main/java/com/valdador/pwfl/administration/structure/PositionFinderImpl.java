/*
 * Read-only Hibernate lookups of positions by id, by the holding user's name and by name, plus a
 * filtered, sorted and paged search that also reports the total match count. The simple lookups
 * add fetch joins for the given association paths and then run through findByCriteria, which
 * removes duplicate root rows.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("positionFinder")
@Transactional(readOnly = true)
public class PositionFinderImpl implements PositionFinder {

	@Autowired
	private SessionFactory sessionFactory;

	public Position getPosition(Long id, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		dc.add(Restrictions.idEq(id));
		addJoins(dc, joins);
		List<Position> list = findByCriteria(dc);
		// Returns the first match or null; an id condition matches at most one position.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Position> findByUserName(String userName, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		// Uses an inner join, so positions without a user never match.
		dc.createAlias("user", "u");
		dc.add(Restrictions.eq("u.userName", userName));
		addJoins(dc, joins);
		return findByCriteria(dc);
	}

	public List<Position> findByName(String name, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		dc.add(Restrictions.eq("name", name));
		addJoins(dc, joins);
		return findByCriteria(dc);
	}

	@SuppressWarnings("unchecked")
	public List<Position> findByCriteria(DetachedCriteria dc) {
		Criteria c = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c.list();
	}

	@SuppressWarnings("unchecked")
	public CountedResult<Position> find(String name, String symbol, String higherPositionName, String ouName, Integer start,
			Integer limit, Sorter sorter) {
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		// Left outer joins keep positions that have no higher position or no unit. The aliases
		// also let the filters and the sorter use higherPosition.* and organizationalUnit.* paths.
		dc.createAlias("higherPosition", "higherPosition", JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("organizationalUnit", "organizationalUnit", JoinType.LEFT_OUTER_JOIN);
		// Blank filters are skipped. The other filters are case-insensitive LIKE patterns used
		// exactly as given, so a caller who wants a substring match must add the wildcards.
		if (StringUtils.isNotBlank(name)) {
			dc.add(Restrictions.ilike("name", name));
		}
		if (StringUtils.isNotBlank(symbol)) {
			dc.add(Restrictions.ilike("symbol", symbol));
		}
		if (StringUtils.isNotBlank(higherPositionName)) {
			dc.add(Restrictions.ilike("higherPosition.name", higherPositionName));
		}
		if (StringUtils.isNotBlank(ouName)) {
			dc.add(Restrictions.ilike("organizationalUnit.name", ouName));
		}
		// The count runs on the same criteria before ordering and paging are added, so total
		// covers every match and not just the page.
		Criteria count = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		count.setProjection(Projections.rowCount());
		long total = ((Number) count.uniqueResult()).longValue();
		// Setting a projection also switched the result transformer, so both are reset here.
		// Without this reset the second query would return counts instead of positions.
		dc.setProjection(null);
		dc.setResultTransformer(Criteria.ROOT_ENTITY);
		if (sorter != null && StringUtils.isNotBlank(sorter.getProperty())) {
			// Any direction other than DESC sorts ascending.
			dc.addOrder(sorter.getDirection() == SortDirection.DESC ? Order.desc(sorter.getProperty()) : Order.asc(sorter.getProperty()));
		}
		Criteria c = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		// A null or non-positive start or limit leaves the query unbounded on that side.
		if (start != null && start > 0) {
			c.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			c.setMaxResults(limit);
		}
		return new CountedResult<Position>(total, c.list());
	}

	private void addJoins(DetachedCriteria dc, String[] joins) {
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
	}
}
