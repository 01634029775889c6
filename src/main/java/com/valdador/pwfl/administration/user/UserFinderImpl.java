/*
 * Runs read-only user queries built with Hibernate DetachedCriteria, and every list lookup except
 * the login projection goes through findByCriteria. findByCriteria binds the criteria to the
 * current session and applies distinct, offset and limit. The group, unit and role lookups start
 * from activeUsers, so they return only users whose active flag is true. The login lookup can also
 * return inactive users. findByFilters first builds a subquery of distinct matching ids, then runs
 * a count and a page query over it, so joins to groups and positions cannot inflate either.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.hibernate.HibernateFilter;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("userFinder")
@Transactional(readOnly = true)
public class UserFinderImpl implements UserFinder {

	@Autowired
	private SessionFactory sessionFactory;

	public User findByUserName(String userName, String... joins) {
		return findByUserName(userName, false, joins);
	}

	/**
	 * Fetch joins repeat the root row, so the result is de-duplicated before the first user is
	 * taken; no match gives null.
	 */
	public User findByUserName(String userName, boolean onlyActive, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.add(Restrictions.eq("userName", userName));
		if (onlyActive) {
			dc.add(Restrictions.eq("active", true));
		}
		// Each entry in joins is an association path such as "groups" or "positions", loaded by
		// join in the same query.
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		List<User> users = findByCriteria(dc, null, null, true);
		return users.isEmpty() ? null : users.get(0);
	}

	public List<User> findByCriteria(DetachedCriteria dc) {
		return findByCriteria(dc, null, null, false);
	}

	/**
	 * Distinct is applied to the loaded rows in memory, while offset and limit act on the SQL
	 * rows.
	 */
	@SuppressWarnings("unchecked")
	public List<User> findByCriteria(DetachedCriteria dc, Integer start, Integer limit, boolean distinct) {
		Criteria c = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		if (distinct) {
			c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		}
		// A null or non-positive start or limit is ignored: start 0 reads from the first row and
		// limit 0 sets no cap.
		if (start != null && start > 0) {
			c.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			c.setMaxResults(limit);
		}
		return c.list();
	}

	public List<User> getAll(String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		// Orders by login ascending; the distinct flag below collapses rows duplicated by the
		// fetch joins.
		dc.addOrder(Order.asc("userName"));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc, null, null, true);
	}

	@SuppressWarnings("unchecked")
	public List<String> findUserNamesByGroups(List<String> groupNames) {
		// An empty or null list returns at once, so no SQL in clause is built without values.
		if (groupNames == null || groupNames.isEmpty()) {
			return new ArrayList<String>();
		}
		DetachedCriteria dc = activeUsers();
		dc.createAlias("groups", "g");
		dc.add(Restrictions.in("g.name", groupNames));
		// Returns logins only, each once, even when a user belongs to several of the listed
		// groups.
		dc.setProjection(Projections.distinct(Projections.property("userName")));
		return dc.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
	}

	public List<User> findByGroup(String groupName) {
		DetachedCriteria dc = activeUsers();
		dc.createAlias("groups", "g");
		dc.add(Restrictions.eq("g.name", groupName));
		return findByCriteria(dc, null, null, true);
	}

	/**
	 * Passes a one-element list, so both unit lookups share one query.
	 */
	public List<User> findByOU(String ouSymbol) {
		List<String> symbols = new ArrayList<String>();
		symbols.add(ouSymbol);
		return findByOUs(symbols);
	}

	/**
	 * Walks from user through positions to the organizational unit; a user with two positions in
	 * the listed units is returned once because of distinct.
	 */
	public List<User> findByOUs(List<String> ouSymbols) {
		if (ouSymbols == null || ouSymbols.isEmpty()) {
			return new ArrayList<User>();
		}
		DetachedCriteria dc = activeUsers();
		dc.createAlias("positions", "p");
		dc.createAlias("p.organizationalUnit", "ou");
		dc.add(Restrictions.in("ou.symbol", ouSymbols));
		return findByCriteria(dc, null, null, true);
	}

	/**
	 * Matches users with any position that carries the role; distinct collapses users who hold it
	 * through several positions.
	 */
	public List<User> findByRoleId(Long roleId) {
		DetachedCriteria dc = activeUsers();
		dc.createAlias("positions", "p");
		dc.createAlias("p.roles", "r");
		dc.add(Restrictions.eq("r.id", roleId));
		return findByCriteria(dc, null, null, true);
	}

	/**
	 * Returns the total number of matching users together with one sorted page of them.
	 */
	public CountedResult<User> findByFilters(List<HibernateFilter> filters, UserSorter sorter, Integer start, Integer limit) {
		DetachedCriteria ids = DetachedCriteria.forClass(User.class);
		// Left outer joins keep users with no group or position in the results for filters on
		// other properties; the aliases equal the property names, so filter paths such as
		// groups.name resolve.
		ids.createAlias("groups", "groups", JoinType.LEFT_OUTER_JOIN);
		ids.createAlias("positions", "positions", JoinType.LEFT_OUTER_JOIN);
		if (filters != null) {
			for (HibernateFilter filter : filters) {
				ids.add(filter.buildCriterion());
			}
		}
		// The projection turns the joined query into a set of distinct user ids, which the count
		// and page queries below use as a subquery.
		ids.setProjection(Projections.distinct(Projections.id()));

		DetachedCriteria count = DetachedCriteria.forClass(User.class);
		// Counting users whose id is in the subquery counts each user once, however many joined
		// rows matched.
		count.add(Subqueries.propertyIn("objectId", ids));
		count.setProjection(Projections.rowCount());
		Number total = (Number) count.getExecutableCriteria(sessionFactory.getCurrentSession()).uniqueResult();

		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.add(Subqueries.propertyIn("objectId", ids));
		// A sort is added only when the sorter has a property; DESC sorts descending and any other
		// direction ascending.
		if (sorter != null && sorter.getProperty() != null) {
			dc.addOrder(sorter.getDirection() == SortDirection.DESC ? Order.desc(sorter.getProperty()) : Order.asc(sorter.getProperty()));
		}
		// Paging runs on the plain user query without joins, so start and limit count whole users.
		return new CountedResult<User>(total.longValue(), findByCriteria(dc, start, limit, false));
	}

	/**
	 * Base criteria restricted to active users, shared by the group, unit and role lookups.
	 */
	private DetachedCriteria activeUsers() {
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.add(Restrictions.eq("active", true));
		return dc;
	}
}
