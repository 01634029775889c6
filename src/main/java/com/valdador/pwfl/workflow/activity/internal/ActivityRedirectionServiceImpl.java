/*
 * Stores, deletes and resolves redirection rules through the current Hibernate session, so each
 * method relies on the transaction its annotation opens. Every lookup starts from criteria, which
 * joins the source user and filters by user name, then collapses duplicate roots. Resolution
 * combines each matching rule's direct target users with the members of its target groups, fetched
 * through UserFinder.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("activityRedirectionService")
public class ActivityRedirectionServiceImpl implements ActivityRedirectionService {

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private UserFinder userFinder;

	@Override
	@Transactional
	public void createActivityRedirection(ActivityRedirection redirection) {
		sessionFactory.getCurrentSession().save(redirection);
	}

	@Override
	@Transactional
	public void deleteActivityRedirection(ActivityRedirection redirection) {
		// Merges first and deletes the managed copy that merge returns, so an instance loaded in
		// another session can be passed in.
		sessionFactory.getCurrentSession().delete(sessionFactory.getCurrentSession().merge(redirection));
	}

	@Override
	@Transactional
	public void deleteRedirectionsForUser(String userName) {
		for (ActivityRedirection ar : getRedirections(userName)) {
			sessionFactory.getCurrentSession().delete(ar);
		}
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public List<ActivityRedirection> getRedirections(String userName) {
		// DISTINCT_ROOT_ENTITY removes repeats of one rule that the joins can produce, one per
		// joined row.
		return criteria(userName).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public Set<User> getRedirections(String userName, String processDefId, String activityDefId) {
		// Adds exact matches on process and activity definition ids to the source-user filter.
		List<ActivityRedirection> list = criteria(userName).add(Restrictions.eq("processDefId", processDefId))
				.add(Restrictions.eq("activityDefId", activityDefId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
		Set<User> users = new HashSet<User>();
		for (ActivityRedirection ar : list) {
			users.addAll(ar.getTargetUsers());
			List<String> groups = new ArrayList<String>();
			for (UserGroup group : ar.getTargetGroups()) {
				groups.add(group.getName());
			}
			if (!groups.isEmpty()) {
				for (String name : userFinder.findUserNamesByGroups(groups)) {
					// Group members equal to the source user are skipped, so groups containing u1
					// and u2 with source u1 add only u2. A source user listed directly in
					// targetUsers is still kept.
					if (!name.equals(userName)) {
						User user = userFinder.findByUserName(name);
						// Names with no matching User record are dropped silently.
						if (user != null) {
							users.add(user);
						}
					}
				}
			}
		}
		return users;
	}

	private Criteria criteria(String userName) {
		return sessionFactory.getCurrentSession().createCriteria(ActivityRedirection.class)
				.createAlias("sourceUser", "sourceUser").add(Restrictions.eq("sourceUser.userName", userName));
	}
}
