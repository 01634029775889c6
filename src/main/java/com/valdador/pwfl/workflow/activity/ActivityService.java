/*
 * Declares operations on single workflow activities. These cover reading an activity, opening it
 * for a user with credentials, and reading or writing its context map. They also cover listing
 * assignments, accepting through an AcceptationDefinition, changing state and recording
 * delegations.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.List;
import java.util.Map;

/**
 * Serwis zadań procesów (aktywności)
 */
public interface ActivityService {

	Activity getActivity(String processId, String activityId, String... joins);

	DelegatedActivity getActivityDelegation(String activityId, String delegatedUserName);

	void addActivityDelegation(DelegatedActivity da);

	/**
	 * Declares three checked failures for opening; the next overload takes an extra domain
	 * argument and declares the same exceptions.
	 */
	void openActivity(String userName, String userPassword, String processId, String activityId)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException;

	void openActivity(String domain, String userName, String userPassword, String processId, String activityId)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException;

	Map<String, Object> getActivityContext(String processId, String activityId);

	/**
	 * The context is a map of values keyed by String for one activity of one process.
	 */
	void setActivityContext(String processId, String activityId, Map<String, Object> activityContext);

	List<String> getAssignments(String processId, String activityId);

	void acceptActivity(AcceptationDefinition definition);

	String getActivityName(String processDefId, String activityDefId);

	void changeState(String processId, String activityId, ActivityState state);
}
