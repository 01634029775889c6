// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.TransitionNotAllowed;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.enhydra.shark.api.client.wfmodel.WfEventAudit;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfRequester;
import org.enhydra.shark.api.internal.working.WfActivityInternal;

/** An activity instance, read from and written to the activities table. */
public class WfActivityWrapper implements WfActivityInternal, WfRequester {
	private final String processId;
	private final String id;
	private final String user;

	public WfActivityWrapper(String processId, String id) {
		this(processId, id, null);
	}

	/** The activity as a connected user sees it: the user starting it (open.running) accepts his assignment. */
	WfActivityWrapper(String processId, String id, String user) {
		this.processId = processId;
		this.id = id;
		this.user = user;
	}

	String processId() {
		return processId;
	}

	private Map<String, Object> row(SharkTransaction t) throws BaseException {
		return Engine.activity(t, processId, id);
	}

	public String key(SharkTransaction t) {
		return id;
	}

	public String key() {
		return id;
	}

	public String name() throws BaseException {
		return Engine.inTx(t -> name(t));
	}

	public String state() throws BaseException {
		return Engine.inTx(t -> state(t));
	}

	public WfProcess container() {
		return container(null);
	}

	public Map process_context() throws BaseException {
		return Engine.inTx(t -> process_context(t));
	}

	public String name(SharkTransaction t) throws BaseException {
		return (String) row(t).get("name");
	}

	public String description(SharkTransaction t) throws BaseException {
		return (String) row(t).get("description");
	}

	public String state(SharkTransaction t) throws BaseException {
		return Engine.stateName(row(t).get("state"));
	}

	public Date last_state_time(SharkTransaction t) throws BaseException {
		return new Date(Engine.lng(row(t).get("laststatetime")));
	}

	public Date last_state_time() throws BaseException {
		return Engine.inTx(t -> last_state_time(t));
	}

	public WfProcess container(SharkTransaction t) {
		return new WfProcessImpl(processId);
	}

	public Map process_context(SharkTransaction t) throws BaseException {
		return Engine.activityContext(t, processId, id);
	}

	public void set_process_context(SharkTransaction t, Map context) throws BaseException, InvalidData, UpdateNotAllowed {
		Engine.setActivityContext(t, processId, id, context);
	}

	public void set_result(SharkTransaction t, Map result) throws BaseException, InvalidData {
		try {
			Engine.setActivityContext(t, processId, id, result);
		} catch (UpdateNotAllowed e) {
			throw Engine.be(e);
		}
	}

	public void set_result(Map result) throws BaseException, InvalidData {
		SharkTransactionImpl t = Engine.begin();
		try {
			set_result(t, result);
			Engine.commit(t);
		} finally {
			t.release();
		}
	}

	public void change_state(SharkTransaction t, String newState) throws BaseException {
		Engine.lockedProcess(t, processId);
		Map<String, Object> a = row(t);
		long state = Engine.activityState(newState);
		if (Engine.lng(a.get("state")) >= Engine.CLOSED_ACTIVITY)
			throw new TransitionNotAllowed("Activity " + id + " is closed");
		if (newState.equals("open.running") && user != null
				&& Engine.one(t, "select oid from assignmentstable where activityid = ? and resourceid = ? and isaccepted = 0", id, user) != null) {
			new WfAssignmentImpl(processId, id, user).set_accepted_status(t, true);
		} else if (newState.equals("closed.completed")) {
			complete(t);
		} else if (newState.startsWith("closed")) {
			Engine.close(t, a, newState);
			Engine.finishProcessIfDone(t, Engine.process(t, processId));
		} else {
			Engine.u(t, "update activities set state = ?, laststatetime = ?, accepted = coalesce(accepted, ?), version = version + 1 where oid = ?",
					state, Engine.now(), newState.equals("open.running") ? Long.valueOf(Engine.now()) : null, a.get("oid"));
		}
	}

	public void change_state(final String newState) throws BaseException {
		Engine.inTx(t -> {
			change_state(t, newState);
			return null;
		});
	}

	public void complete(SharkTransaction t) throws BaseException {
		Engine.complete(t, processId, id);
	}

	public void complete() throws BaseException {
		Engine.inTx(t -> {
			complete(t);
			return null;
		});
	}

	public WfAssignmentIterator get_iterator_assignment(SharkTransaction t) throws BaseException {
		List<WfAssignment> l = new ArrayList<WfAssignment>();
		for (Map<String, Object> r : Engine.q(t, "select resourceid from assignmentstable where activityid = ? order by oid", id))
			l.add(new WfAssignmentImpl(processId, id, (String) r.get("resourceid")));
		return new WfAssignmentIteratorImpl(l);
	}

	public WfAssignmentIterator get_iterator_assignment() throws BaseException {
		return Engine.inTx(t -> get_iterator_assignment(t));
	}

	public WfAssignment[] get_sequence_assignment(SharkTransaction t, int maxNumber) throws BaseException {
		return get_iterator_assignment(t).get_next_n_sequence(maxNumber);
	}

	/** The history kept is the creation of the activity. */
	public WfEventAudit[] get_sequence_history(int maxNumber) throws BaseException {
		final Date activated = Engine.inTx(t -> new Date(Engine.lng(row(t).get("activated"))));
		if (maxNumber == 0)
			return new WfEventAudit[0];
		return new WfEventAudit[] { new WfEventAudit() {
			public TimeStamp time_stamp() {
				return new TimeStamp(activated);
			}
		} };
	}
}
