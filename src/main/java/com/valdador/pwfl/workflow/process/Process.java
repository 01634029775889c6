/*
 * Read view of a process instance: id, display and raw name, description, state as enum and as
 * engine entity, and its definition.
 */
package com.valdador.pwfl.workflow.process;

/**
 * Proces (instancja)
 */
public interface Process {

	String getProcessId();

	String getName();

	String getRawName();

	String getDescription();

	ProcessState getState();

	ProcessStateEntity getProcessState();

	ProcessDefinition getProcessDefinition();
}
