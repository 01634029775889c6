// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfProcessMgr;
import org.enhydra.shark.api.client.wfmodel.WfRequester;

/** A process instance, read from and written to the processes table. */
class WfProcessImpl implements WfProcess {
	private final String id;

	WfProcessImpl(String id) {
		this.id = id;
	}

	private Map<String, Object> row(SharkTransaction t) throws BaseException {
		return Engine.process(t, id);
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

	public String description() throws BaseException {
		return Engine.inTx(t -> description(t));
	}

	public String state() throws BaseException {
		return Engine.inTx(t -> state(t));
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

	public int priority() throws BaseException {
		return Engine.inTx(t -> ((Number) row(t).get("priority")).intValue());
	}

	public Map process_context(SharkTransaction t) throws BaseException {
		return Engine.processContext(t, id);
	}

	public void set_process_context(SharkTransaction t, Map context) throws BaseException, InvalidData, UpdateNotAllowed {
		Engine.setProcessContext(t, id, context);
	}

	public void set_process_context(Map context) throws BaseException, InvalidData, UpdateNotAllowed {
		SharkTransactionImpl t = Engine.begin();
		try {
			set_process_context(t, context);
			Engine.commit(t);
		} finally {
			t.release();
		}
	}

	public void start(SharkTransaction t) throws BaseException {
		Engine.startProcess(t, id);
	}

	public void start() throws BaseException {
		Engine.inTx(t -> {
			start(t);
			return null;
		});
	}

	public void abort(SharkTransaction t) throws BaseException {
		Engine.closeProcess(t, id, "closed.aborted");
	}

	public void abort() throws BaseException {
		Engine.inTx(t -> {
			abort(t);
			return null;
		});
	}

	/** The manager of a process is named packageId#version#processDefinitionId. */
	public WfProcessMgr manager(SharkTransaction t) throws BaseException {
		final String name = (String) row(t).get("pdefname");
		return new WfProcessMgr() {
			public String name(SharkTransaction t) {
				return name;
			}
		};
	}

	public WfRequester requester(SharkTransaction t) throws BaseException {
		Map<String, Object> r = row(t);
		if (r.get("activityrequesterid") != null)
			return new WfActivityWrapper((String) r.get("activityrequesterprocessid"), (String) r.get("activityrequesterid"));
		return new WfResourceImpl((String) r.get("resourcerequesterid"));
	}

	public WfActivityIterator get_activities_in_state(SharkTransaction t, String state) throws BaseException {
		List<WfActivity> l = new ArrayList<WfActivity>();
		for (Map<String, Object> a : Engine.q(t, "select a.id from activities a join activitystates s on s.oid = a.state"
				+ " where a.processid = ? and (s.name = ? or s.name like ?) order by a.oid", id, state, state + ".%"))
			l.add(new WfActivityWrapper(id, (String) a.get("id")));
		return new WfActivityIteratorImpl(l);
	}

	public WfActivityIterator get_activities_in_state(final String state) throws BaseException {
		return Engine.inTx(t -> get_activities_in_state(t, state));
	}
}
