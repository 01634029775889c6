// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;
import org.enhydra.shark.api.internal.working.ObjectFactory;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.enhydra.shark.api.internal.working.WfAssignmentInternal;
import org.enhydra.shark.api.internal.working.WfResourceInternal;

/** Internal services of the engine: creation of assignments and resources, and the variables of instances. */
public class SharkEngineManager implements ObjectFactory, PersistentManagerInterface {
	private static final SharkEngineManager instance = new SharkEngineManager();

	public static SharkEngineManager getInstance() {
		return instance;
	}

	public ObjectFactory getObjectFactory() {
		return this;
	}

	public PersistentManagerInterface getInstancePersistenceManager() {
		return this;
	}

	public WfAssignmentInternal createAssignment(SharkTransaction t, WfActivityInternal activity, WfResourceInternal resource) throws BaseException {
		WfActivityWrapper a = (WfActivityWrapper) activity;
		Map<String, Object> row = Engine.activity(t, a.processId(), a.key());
		Engine.addAssignment(t, Engine.lng(row.get("oid")), resource.resource_key(t));
		return new WfAssignmentImpl(a.processId(), a.key(), resource.resource_key(t));
	}

	public WfResourceInternal createResource(SharkTransaction t, String username) throws BaseException {
		Engine.resource(t, username);
		return new WfResourceImpl(username);
	}

	/** A variable of an instance: its owner (process or activity id), definition id and value. */
	static class Variable implements ProcessVariablePersistenceInterface, ActivityVariablePersistenceInterface {
		private String owner, definitionId;
		private Object value;

		public void setProcessId(String procId) {
			owner = procId;
		}

		public String getProcessId() {
			return owner;
		}

		public void setActivityId(String actId) {
			owner = actId;
		}

		public String getActivityId() {
			return owner;
		}

		public void setDefinitionId(String definitionId) {
			this.definitionId = definitionId;
		}

		public String getDefinitionId() {
			return definitionId;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	public ProcessVariablePersistenceInterface createProcessVariable() {
		return new Variable();
	}

	public ActivityVariablePersistenceInterface createActivityVariable() {
		return new Variable();
	}

	public void persist(ProcessVariablePersistenceInterface var, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		try {
			Map<String, Object> p = Engine.process(t, var.getProcessId());
			Engine.putData(t, "processdata", "process", Engine.lng(p.get("oid")), Collections.singletonMap(var.getDefinitionId(), var.getValue()));
		} catch (BaseException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	public void persist(ActivityVariablePersistenceInterface var, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		try {
			Map<String, Object> a = Engine.one(t, "select oid from activities where id = ?", var.getActivityId());
			if (a == null)
				throw new PersistenceException("No activity " + var.getActivityId());
			Engine.putData(t, "activitydata", "activity", Engine.lng(a.get("oid")), Collections.singletonMap(var.getDefinitionId(), var.getValue()));
		} catch (BaseException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	/** The stored variables of a process among the ids asked for. */
	public List getProcessVariables(String procId, List variableIds, SharkTransaction t) throws PersistenceException {
		List<ProcessVariablePersistenceInterface> l = new ArrayList<ProcessVariablePersistenceInterface>();
		try {
			for (Map.Entry<String, Object> e : Engine.processContext(t, procId).entrySet()) {
				if (variableIds == null || variableIds.contains(e.getKey())) {
					Variable v = new Variable();
					v.setProcessId(procId);
					v.setDefinitionId(e.getKey());
					v.setValue(e.getValue());
					l.add(v);
				}
			}
		} catch (BaseException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return l;
	}
}
