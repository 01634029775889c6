/*
 * Getter-only view of a process activity: its ids, name, state, timestamps, assignments and owning
 * process.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.Date;
import java.util.Set;

/**
 * Zadanie (aktywność) procesu
 */
public interface Activity {

	String getActivityId();

	String getProcessId();

	String getActivityDefinitionId();

	String getName();

	String getDescription();

	ActivityState getState();

	Date getCreatedTime();

	Date getStartedTime();

	Date getLastStateTime();

	String getResourceId();

	Set<ActivityAssignment> getAssignments();

	ProcessEntity getProcess();

	/**
	 * Kept apart from getState, so each implementation decides which states count as open.
	 */
	boolean isOpen();
}
