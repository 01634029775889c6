/*
 * Declares lookups of workflow activities by assigned or executing user, by process and by
 * activity id, plus queries built from Hibernate DetachedCriteria. The variants taking start and
 * limit return a CountedResult for paging. The trailing joins strings are handed to the
 * implementation unchanged.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Wyszukiwanie zadań procesów
 */
public interface ActivityFinder {

	List<Activity> findActivitiesAssignedToUser(String userName, String... joins);

	CountedResult<Activity> findActivitiesAssignedToUser(String userName, Integer start, Integer limit, String... joins);

	List<Activity> findActivitiesAssignedToUserFromProcess(String userName, String processId, String... joins);

	Activity getActivity(String processId, String activityId, String... joins);

	List<Activity> findOpenedActivities(String processId);

	List<Activity> findNextActivities(String processId, String activityId);

	List<Activity> findByProcessId(String processId, String... joins);

	Activity findLastActivity(String processId);

	CountedResult<Activity> findActivitiesExecutedByUser(String userName, Integer start, Integer limit, String... joins);

	/**
	 * Returns a single Activity matched by the given criteria.
	 */
	Activity findOne(DetachedCriteria dc);

	List<Activity> findByCriteria(DetachedCriteria dc);
}
