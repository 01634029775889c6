/*
 * Overrides findOpenedActivities to query the workflow engine directly, inside the engine
 * transaction supplied for SharkTransactional, instead of using the inherited lookup. For the
 * given process it asks for the activities in each open state in turn and converts each one into
 * an Activity. Every other finder method is inherited unchanged.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.shark.SharkWrapperUtils;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityState;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Wyszukiwanie zadań przez silnik Shark w bieżącej transakcji silnika (widzi zmiany jeszcze niezatwierdzone)
 */
@Service("sharkActivityFinder")
public class SharkActivityFinderImpl extends ActivityFinderImpl {

	/**
	 * The states are queried in this order, so results list not-started activities first, then
	 * running, then suspended.
	 */
	private static final ActivityState[] OPEN_STATES = { ActivityState.NOT_STARTED, ActivityState.RUNNING,
			ActivityState.SUSPENDED };

	@Autowired
	private SharkTransactionManager sharkTransactionManager;

	@Override
	@SharkTransactional
	public List<Activity> findOpenedActivities(String processId) {
		SharkTransaction st = sharkTransactionManager.getSharkTransaction();
		try {
			WfProcess process = SharkFunctions.getWfProcess(st, processId);
			List<Activity> activities = new ArrayList<Activity>();
			for (ActivityState state : OPEN_STATES) {
				WfActivityIterator it = process.get_activities_in_state(st, state.getSharkState());
				// The count is read once, and exactly that many objects are taken from the
				// iterator.
				int count = it.how_many(st);
				for (int i = 0; i < count; i++) {
					activities.add(SharkWrapperUtils.convertActivity(it.get_next_object(st), st));
				}
			}
			return activities;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
}
