// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

/** A client session of the engine: the user connected, and the calls on processes, activities and resources. */
class SharkClient implements ExecutionAdministration, SharkConnection {
	private String user;

	public void connect(SharkTransaction t, String userId, String password, String engineName, String scope) {
		user = userId;
	}

	/**
	 * The password is ignored and only the user id is stored, while the Shark engine's connect
	 * authenticates the user and can fail with ConnectFailed.
	 */
	public void connect(String userId, String password, String engineName, String scope) {
		user = userId;
	}

	public void disconnect(SharkTransaction t) throws NotConnected {
		user();
		user = null;
	}

	public void disconnect() throws NotConnected {
		disconnect(null);
	}

	private String user() throws NotConnected {
		if (user == null)
			throw new NotConnected("Not connected");
		return user;
	}

	public WfProcess getProcess(SharkTransaction t, String processId) throws BaseException, NotConnected {
		user();
		return Engine.one(t, "select oid from processes where id = ?", processId) == null ? null : new WfProcessImpl(processId);
	}

	public WfProcess getProcess(String processId) throws BaseException, NotConnected {
		return Engine.inTx(t -> getProcess(t, processId));
	}

	public WfActivity getActivity(SharkTransaction t, String processId, String activityId) throws BaseException, NotConnected {
		user();
		return Engine.one(t, "select oid from activities where id = ? and processid = ?", activityId, processId) == null ? null
				: new WfActivityWrapper(processId, activityId, user);
	}

	public WfActivity getActivity(String processId, String activityId) throws BaseException, NotConnected {
		return Engine.inTx(t -> getActivity(t, processId, activityId));
	}

	public WfResource getResource(SharkTransaction t, String username) throws BaseException, NotConnected {
		user();
		return new WfResourceImpl(username);
	}

	public WfResource getResource(String username) throws BaseException, NotConnected {
		return getResource(null, username);
	}

	public WfAssignment getAssignment(SharkTransaction t, String processId, String activityId, String username) throws BaseException, NotConnected {
		user();
		return Engine.one(t, "select oid from assignmentstable where activityprocessid = ? and activityid = ? and resourceid = ?", processId,
				activityId, username) == null ? null : new WfAssignmentImpl(processId, activityId, username);
	}

	public WfAssignment getAssignment(String processId, String activityId, String username) throws BaseException, NotConnected {
		return Engine.inTx(t -> getAssignment(t, processId, activityId, username));
	}

	/** Removes a closed process with its activities, data and assignments. */
	public void deleteClosedProcess(String processId) throws BaseException, NotConnected {
		user();
		Engine.inTx(t -> {
			if (Engine.u(t, "delete from processes where id = ? and state >= ?", processId, Engine.CLOSED_PROCESS) == 0)
				throw new BaseException("Process " + processId + " does not exist or is not closed");
			return null;
		});
	}

	public WfProcess createProcess(SharkTransaction t, String pkgId, String pDefId) throws BaseException, NotConnected, NotEnabled {
		return new WfProcessImpl(Engine.createProcess(t, user(), pkgId, pDefId));
	}

	public WfProcess createProcess(String pkgId, String pDefId) throws BaseException, NotConnected, NotEnabled {
		String u = user();
		return Engine.inTx(t -> new WfProcessImpl(Engine.createProcess(t, u, pkgId, pDefId)));
	}
}
