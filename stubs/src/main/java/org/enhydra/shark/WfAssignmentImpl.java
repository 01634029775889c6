// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.Map;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.CannotAcceptSuspended;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.internal.working.WfAssignmentInternal;

/** An assignment of an activity to a user (a row of assignmentstable). */
class WfAssignmentImpl implements WfAssignmentInternal {
	private final String processId;
	private final String activityId;
	private String user;

	WfAssignmentImpl(String processId, String activityId, String user) {
		this.processId = processId;
		this.activityId = activityId;
		this.user = user;
	}

	String activityId() {
		return activityId;
	}

	String user() {
		return user;
	}

	private Map<String, Object> row(SharkTransaction t) throws BaseException {
		Map<String, Object> r = Engine.one(t, "select * from assignmentstable where activityid = ? and resourceid = ?", activityId, user);
		if (r == null)
			throw new BaseException("Activity " + activityId + " is not assigned to " + user);
		return r;
	}

	public WfActivity activity(SharkTransaction t) {
		return new WfActivityWrapper(processId, activityId, user);
	}

	public WfActivity activity() {
		return activity(null);
	}

	public WfResource assignee(SharkTransaction t) {
		return new WfResourceImpl(user);
	}

	public WfResource assignee() {
		return assignee(null);
	}

	/** Hands the assignment over to another user. */
	public void set_assignee(SharkTransaction t, WfResource resource) throws BaseException {
		String other = resource.resource_key(t);
		Map<String, Object> r = row(t);
		if (Engine.one(t, "select oid from assignmentstable where activityid = ? and resourceid = ?", activityId, other) != null) {
			Engine.u(t, "delete from assignmentstable where oid = ?", r.get("oid"));
		} else {
			Engine.u(t, "update assignmentstable set resourceid = ?, theresource = ?, version = version + 1 where oid = ?", other,
					Engine.resource(t, other), r.get("oid"));
		}
		Engine.u(t, "update activities set resourceid = ?, theresource = ? where id = ? and resourceid = ?", other, Engine.resource(t, other),
				activityId, user);
		user = other;
	}

	public void set_assignee(final WfResource resource) throws BaseException {
		Engine.inTx(t -> {
			set_assignee(t, resource);
			return null;
		});
	}

	public boolean get_accepted_status(SharkTransaction t) throws BaseException {
		return Engine.lng(row(t).get("isaccepted")) == 1;
	}

	/** Accepting takes the activity for this user (the other assignments go); giving it back leaves it not started. */
	public void set_accepted_status(SharkTransaction t, boolean accept) throws BaseException {
		Map<String, Object> r = row(t);
		Map<String, Object> a = Engine.activity(t, processId, activityId);
		if (Engine.stateName(a.get("state")).equals("open.not_running.suspended"))
			throw new CannotAcceptSuspended("Activity " + activityId + " is suspended");
		Engine.u(t, "update assignmentstable set isaccepted = ?, version = version + 1 where oid = ?", accept ? 1 : 0, r.get("oid"));
		if (accept) {
			Engine.u(t, "delete from assignmentstable where activity = ? and oid <> ?", a.get("oid"), r.get("oid"));
			Engine.u(t, "update activities set resourceid = ?, theresource = ?, state = ?, accepted = ?, laststatetime = ?, version = version + 1 where oid = ?",
					user, r.get("theresource"), Engine.activityState("open.running"), Engine.now(), Engine.now(), a.get("oid"));
		} else {
			Engine.u(t, "update activities set resourceid = null, theresource = null, state = ?, laststatetime = ?, version = version + 1 where oid = ?",
					Engine.activityState("open.not_running.not_started"), Engine.now(), a.get("oid"));
		}
	}

	public void delete(SharkTransaction t) throws RootException {
		try {
			Engine.u(t, "delete from assignmentstable where activityid = ? and resourceid = ?", activityId, user);
		} catch (BaseException e) {
			throw new RootException(e.getMessage(), e);
		}
	}
}
