// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.instancepersistence;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public interface PersistentManagerInterface {
	ProcessVariablePersistenceInterface createProcessVariable();

	ActivityVariablePersistenceInterface createActivityVariable();

	void persist(ProcessVariablePersistenceInterface var, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException;

	void persist(ActivityVariablePersistenceInterface var, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException;

	List getProcessVariables(String procId, List variableIds, SharkTransaction t) throws PersistenceException;
}
