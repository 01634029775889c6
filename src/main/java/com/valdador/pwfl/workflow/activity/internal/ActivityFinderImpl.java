/*
 * Runs queries over stored activities by building Hibernate detached criteria against
 * ActivityEntity and executing them either through the injected QueryExecutor or through the
 * findByCriteria and count methods inherited from BaseFinderImpl. Most lookups take a list of
 * association paths that are switched to join fetching, so the caller decides what is loaded
 * eagerly. Filters cover the assigned user through the assignments association, the process id,
 * the activity id and a state-name prefix. The paged variants pair one page of rows with a
 * separately computed total in a CountedResult.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityAcceptor;
import com.valdador.pwfl.workflow.activity.ActivityAssignmentDao;
import com.valdador.pwfl.workflow.activity.ActivityDao;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("activityFinder")
@Primary
public class ActivityFinderImpl extends BaseFinderImpl<Activity, Long, ActivityDao> implements
																	ActivityFinder {
	@Autowired
	private ActivityAcceptor acceptor;
	@Autowired
	private ActivityAssignmentDao assignmentDao;
	@Autowired
	private QueryExecutor qu;
	@Autowired
	private SharkTransactionManager sharkTxManager;

	public ActivityFinderImpl() {
		super();
		// Every criteria below built with forClass(type) targets ActivityEntity, so this must be
		// set before any finder method runs.
		this.type = ActivityEntity.class;
	}

	@Autowired
	public void setDao(ActivityDao dao) {
		// Setter injection fills the dao field inherited from BaseFinderImpl.
		this.dao = dao;
	}

	@Transactional
	public List<Activity> findActivitiesAssignedToUser(String userName, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		// The order is added on the root criteria before switching to the assignments
		// sub-criteria, so it sorts activities and not assignment rows.
		dc.addOrder(org.hibernate.criterion.Order.desc("lActivatedTime"));
		// From here dc points at the joined assignment rows, so the userName restriction filters
		// on assignments rather than on the activity itself.
		dc = dc.createCriteria("assignments");
		dc.add(Restrictions.eq("userName", userName));
		List<Activity> activities = qu.findByCriteria(dc);
		return activities;
	}

	@Override
	@Transactional
	public CountedResult<Activity> findActivitiesAssignedToUser(String userName, Integer start,
			Integer limit, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		// A second criteria without fetch modes or ordering carries the same user filter, so the
		// total is computed independently of the page.
		DetachedCriteria dcCount = DetachedCriteria.forClass(type);
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		dc.addOrder(org.hibernate.criterion.Order.desc("lActivatedTime"));
		dc = dc.createCriteria("assignments");
		dc.add(Restrictions.eq("userName", userName));
		dcCount = dcCount.createCriteria("assignments");
		dcCount.add(Restrictions.eq("userName", userName));
		// The total counts every matching activity, while the list below holds only the requested
		// page.
		long total = count(dcCount);
		List<Activity> list = qu.findByCriteria(dc, start, limit);
		CountedResult<Activity> cr = new CountedResult<Activity>(total, list);
		return cr;
	}

	@Override
	@Transactional
	public List<Activity> findActivitiesAssignedToUserFromProcess(String userName, String processId,
			String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		dc.addOrder(org.hibernate.criterion.Order.desc("lActivatedTime"));
		// Aliases keep dc on the root, so both filters use dotted paths; the inner joins drop
		// activities that lack a matching assignment or process.
		dc = dc.createAlias("assignments", "assignments");
		dc.add(Restrictions.eq("assignments.userName", userName));
		dc = dc.createAlias("process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		List<Activity> activities = qu.findByCriteria(dc);
		return activities;
	}

	@Override
	@Transactional
	public Activity getActivity(String processId, String activityId, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		dc.add(Restrictions.eq("activityId", activityId));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		// Returns the first match or null when none is found; no ordering is set, so with several
		// matches the row returned is whatever the database yields first.
		List<Activity> activities = findByCriteria(dc);
		if (activities != null && !activities.isEmpty())
			return activities.get(0);
		return null;
	}

	@Override
	@Transactional
	public List<Activity> findOpenedActivities(String processId) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		dc.add(Restrictions.eq("processId", processId));
		dc = dc.createCriteria("activityState");
		// The prefix pattern accepts every state whose name starts with open.
		dc.add(Restrictions.like("name", "open%"));
		return qu.findByCriteria(dc);
	}

	@Transactional
	public List<Activity> findNextActivities(String processId, String activityId) {
		Activity prev = getActivity(processId, activityId);
		// While the reference activity is still open there are no successors, so an empty list is
		// returned without querying.
		if (prev.isOpen()) {
			return new ArrayList<Activity>();
		}
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		dc.add(Restrictions.eq("processId", processId));
		// Successors are activities of the same process whose activation time in milliseconds is
		// later than the reference activity's creation time.
		dc.add(Restrictions.gt("lActivatedTime", prev.getCreatedTime().getTime()));

		return findByCriteria(dc);
	}

	@Override
	@Transactional
	public List<Activity> findByProcessId(String processId, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityEntity.class);
		dc.add(Restrictions.eq("processId", processId));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}

	@Override
	@Transactional
	public Activity findLastActivity(String processId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityEntity.class);
		dc.add(Restrictions.eq("processId", processId));
		dc.addOrder(Order.desc("lLastStateTime"));
		// A page of size one over a descending lLastStateTime order yields the activity whose
		// state changed most recently.
		List<Activity> acts = findByCriteria(dc, 0, 1);
		if (acts.isEmpty()) {
			return null;
		}

		return acts.get(0);
	}

	@Override
	@Transactional
	public CountedResult<Activity> findActivitiesExecutedByUser(String userName, Integer start,
			Integer limit, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		// Executed activities are those whose resourceId equals the user name and whose state name
		// starts with closed.
		dc.add(Restrictions.eq("resourceId", userName));
		dc = dc.createAlias("activityState", "activityState");
		dc.add(Restrictions.like("activityState.name", "closed%"));
		long count = count(dc);
		// Clears any projection left on the shared criteria so the page query returns whole
		// entities again.
		dc.setProjection(null);
		// Collapses the duplicate root rows that join fetching of collections can produce, so each
		// activity appears once in the page.
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		dc.addOrder(Order.desc("lLastStateTime"));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}

		List<Activity> activities = findByCriteria(dc, start, limit);
		CountedResult<Activity> cr = new CountedResult<Activity>(count, activities);
		return cr;
	}

}
