// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.instancepersistence;

public interface ActivityVariablePersistenceInterface {
	void setActivityId(String actId);

	String getActivityId();

	void setDefinitionId(String definitionId);

	String getDefinitionId();

	void setValue(Object value);

	Object getValue();
}
