// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.enhydra.shark.api.internal.working.WfAssignmentInternal;
import org.enhydra.shark.api.internal.working.WfResourceInternal;
import org.enhydra.shark.xpdl.XMLCollectionElement;

public class SharkUtilities {
	/** The initial value of a variable (DataField) as its XPDL gives it. */
	public static Object getInitialValue(XMLCollectionElement variable, boolean forSubflow) {
		return Engine.initialValue(variable);
	}

	/** Process manager names are packageId#version#processDefinitionId. */
	public static String getProcessMgrPkgId(String mgrName) {
		return mgrName.split("#")[0];
	}

	public static String getProcessMgrVersion(String mgrName) {
		return mgrName.split("#")[1];
	}

	public static String getProcessMgrProcDefId(String mgrName) {
		return mgrName.split("#")[2];
	}

	public static WfActivityInternal getActivity(SharkTransaction t, String procId, String actId) throws BaseException {
		Engine.activity(t, procId, actId);
		return new WfActivityWrapper(procId, actId);
	}

	public static WfAssignmentInternal getAssignment(SharkTransaction t, String procId, String actId, String username) throws BaseException {
		return Engine.one(t, "select oid from assignmentstable where activityid = ? and activityprocessid = ? and resourceid = ?", actId, procId,
				username) == null ? null : new WfAssignmentImpl(procId, actId, username);
	}

	/** The resource of a user, or null when the engine has none yet. */
	public static WfResourceInternal getResource(SharkTransaction t, String username) throws BaseException {
		return Engine.one(t, "select oid from resourcestable where username = ?", username) == null ? null : new WfResourceImpl(username);
	}
}
