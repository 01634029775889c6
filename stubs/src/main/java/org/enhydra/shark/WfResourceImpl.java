// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfRequester;
import org.enhydra.shark.api.internal.working.WfAssignmentInternal;
import org.enhydra.shark.api.internal.working.WfResourceInternal;

/** A user as a resource of the engine (resourcestable). */
class WfResourceImpl implements WfResourceInternal, WfRequester {
	private final String user;

	WfResourceImpl(String user) {
		this.user = user;
	}

	public String resource_key(SharkTransaction t) {
		return user;
	}

	public String resource_key() {
		return user;
	}

	public boolean is_member_of_work_items(SharkTransaction t, WfAssignment assignment) throws BaseException {
		if (!(assignment instanceof WfAssignmentImpl))
			return false;
		WfAssignmentImpl a = (WfAssignmentImpl) assignment;
		return user.equals(a.user())
				&& Engine.one(t, "select oid from assignmentstable where activityid = ? and resourceid = ?", a.activityId(), user) != null;
	}

	public boolean is_member_of_work_items(final WfAssignment assignment) throws BaseException {
		return Engine.inTx(t -> is_member_of_work_items(t, assignment));
	}

	public WfAssignmentInternal getAssignment(SharkTransaction t, String procId, String actId) throws RootException {
		try {
			if (Engine.one(t, "select oid from assignmentstable where activityid = ? and activityprocessid = ? and resourceid = ?", actId, procId, user) == null)
				return null;
		} catch (BaseException e) {
			throw new RootException(e.getMessage(), e);
		}
		return new WfAssignmentImpl(procId, actId, user);
	}
}
