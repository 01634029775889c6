/*
 * Turns a Shark workflow activity, read inside a given SharkTransaction, into the application's
 * ActivityEntity. Ids, name, description, state, timestamps and resource user come from the
 * activity and from Shark's admin interface. Callers ask for extra data by join name: assignments
 * adds the activity's assignees, and process loads the owning process through ProcessService.
 * Shark's checked BaseException is wrapped in the unchecked ServiceException, so callers handle
 * one exception type.
 */
package com.valdador.pwfl.shark;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityAssignment;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;

public class SharkWrapperUtils {

	/**
	 * Unknown join names are ignored, and with no joins the assignments and process stay unset.
	 * Any failure, including one inside a join, is rethrown as ServiceException, so no partly
	 * filled entity is returned.
	 */
	public static Activity convertActivity(WfActivity act, SharkTransaction st, String... joins) {

		ActivityEntity ae;
		try {

			// The process key comes from the activity's container; both keys then drive the
			// definition and admin lookups below.
			String processId = act.container(st).key(st);
			String activityId = act.key(st);
			org.enhydra.shark.xpdl.elements.Activity def;

			def = SharkFunctions.getActivityDefinition(st, processId, activityId);
			String activityDefinitionId = def.getId();
			String description = act.description(st);
			String name = act.name(st);
			ActivityState state = ActivityState.getState(act.state(st));
			Date started = getActivityStartedTime(st, processId, activityId);
			Date created = getActivityCreatedTime(st, processId, activityId);
			Date last = getActivityLastStateTime(st, act);
			String resourceId = getResourceId(st, processId, activityId);

			ae = new ActivityEntity();
			ae.setActivityDefinitionId(activityDefinitionId);
			ae.setActivityId(activityId);
			ae.setDescription(description);
			ae.setLastStateTime(last);
			ae.setCreatedTime(created);
			ae.setStartedTime(started);
			ae.setName(name);
			ae.setProcessId(processId);
			ae.setState(state);
			ae.setResourceId(resourceId);

			for (String join : joins) {
				if (join.equals("assignments")) {
					ae.setAssignments(getActivityAssignmnets(act, st, processId, activityId, ae));
				} else if (join.equals("process")) {
					ae.setProcess(getProcess(processId));
				}
			}

			return ae;
		} catch (Exception e) {
			throw new ServiceException(e);
		}

	}

	/**
	 * @param st
	 * @param act
	 * @return act. last state time
	 */
	public static Date getActivityLastStateTime(SharkTransaction st, WfActivity act) {
		try {
			// Copies the Shark time value's milliseconds into a new java.util.Date.
			return new Date(act.last_state_time(st).getTime());
		} catch (BaseException e) {
			throw new ServiceException(e);
		}
	}

	public static Date getActivityCreatedTime(SharkTransaction st, String processId, String activityId) {
		try {
			// Wraps the admin interface's millisecond value as a Date.
			return new Date(
					Shark.getInstance().getAdminInterface().getAdminMisc().getActivityCreatedTime(st, processId, activityId));
		} catch (BaseException e) {
			throw new ServiceException(e);
		}
	}

	public static Date getActivityStartedTime(SharkTransaction st, String processId, String activityId) {
		try {
			return new Date(
					Shark.getInstance().getAdminInterface().getAdminMisc().getActivityStartedTime(st, processId, activityId));
		} catch (BaseException e) {
			throw new ServiceException(e);
		}
	}

	private static String getResourceId(SharkTransaction st, String processId, String activityId) throws BaseException {
		// Returns the user name Shark records as the activity's resource; BaseException is left
		// for convertActivity to wrap.
		return Shark.getInstance().getAdminInterface().getAdminMisc().getActivityResourceUsername(st, processId, activityId);

	}

	private static Set<ActivityAssignment> getActivityAssignmnets(WfActivity act, SharkTransaction st, String processId,
			String activityId, ActivityEntity ae) throws BaseException, NotConnected, ConnectFailed {
		Set<ActivityAssignment> assignmentsSet = new HashSet<ActivityAssignment>();
		// how_many is called again on each pass of the loop, while get_next_object advances the
		// iterator one assignment at a time.
		WfAssignmentIterator iterator = act.get_iterator_assignment(st);
		for (int i = 0; i < iterator.how_many(st); i++) {
			WfAssignment assigment = iterator.get_next_object(st);

			// Each assignment keeps the assignee's resource key as user name and points back to
			// the entity being built, so the set and the entity refer to each other.
			String sUserName = assigment.assignee(st).resource_key(st);
			ActivityAssignment actAssignment = new ActivityAssignment();
			actAssignment.setActivity(ae);
			actAssignment.setActivityId(activityId);
			actAssignment.setProcessId(processId);
			actAssignment.setUserName(sUserName);
			assignmentsSet.add(actAssignment);
		}
		return assignmentsSet;
	}

	private static ProcessEntity getProcess(String sProcessId) {
		ProcessService processService = ServiceFactory.getProcessService();
		// Passes an empty join array, so no joins are requested for the process.
		return (ProcessEntity) processService.getProcess(sProcessId, new String[0]);
	}

}
