/*
 * Declares the process operations: create (returning either the id or a CreateProcessResult),
 * start and delete, single or in batch. It also reads a process and its variable context map,
 * writes the context back and exposes definition metadata: process types, activity types,
 * participants, the role to activity map and index definitions.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.List;
import java.util.Map;

/**
 * Serwis procesów
 */
public interface ProcessService {

	String createProcess(ProcessBuilderDefinition pbd);

	CreateProcessResult createProcessWithResult(ProcessBuilderDefinition pbd);

	void startProcess(String processId);

	void deleteProcess(String processId);

	void deleteProcesses(List<String> processIds);

	Process getProcess(String processId, String... joins);

	/**
	 * FormBuilderService reads field values from this map by variable id and tolerates a null map.
	 */
	Map<String, Object> getProcessContext(String processId);

	void setProcessContext(String processId, Map<String, Object> contextMap);

	ProcessDefinition getProcessDefinition(String processDefId);

	List<ProcessType> getAllProcessTypes(boolean allVersions);

	List<ProcessType> getProcessTypesForUser(String userName);

	List<ActivityType> getActivityTypes(String processDefId);

	List<WfParticipant> getParticipantsFromProcess(String processDefId);

	Map<String, List<ActivityType>> getRoleActivityMap(String processDefId);

	List<ProcessIndex> getProcessIndexes(String processDefId);
}
