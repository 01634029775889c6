package com.valdador.pwfl.workflow.assignment;

import java.util.Set;

/**
 * Adapter haka przypisań: implementacje nadpisują tylko potrzebne metody
 */
public abstract class AssignmentHookAdapter implements AssignmentHook {

	@Override
	public int getOrder() {
		return LOWEST_PRECEDENCE;
	}

	@Override
	public void assignmentTransferred(String processId, String activityId, Set<String> recipients) {
	}
}
