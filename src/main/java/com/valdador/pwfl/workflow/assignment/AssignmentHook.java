package com.valdador.pwfl.workflow.assignment;

import java.util.Set;

import org.springframework.core.Ordered;

/**
 * Hak wywoływany po przekazaniu zadania innym użytkownikom
 */
public interface AssignmentHook extends Ordered {

	void assignmentTransferred(String processId, String activityId, Set<String> recipients);
}
