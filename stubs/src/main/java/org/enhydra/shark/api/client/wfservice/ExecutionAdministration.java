// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;

public interface ExecutionAdministration {
	void connect(SharkTransaction t, String userId, String password, String engineName, String scope) throws BaseException, ConnectFailed;

	void connect(String userId, String password, String engineName, String scope) throws BaseException, ConnectFailed;

	void disconnect(SharkTransaction t) throws BaseException, NotConnected;

	void disconnect() throws BaseException, NotConnected;

	WfProcess getProcess(SharkTransaction t, String processId) throws BaseException, NotConnected;

	WfProcess getProcess(String processId) throws BaseException, NotConnected;

	WfActivity getActivity(SharkTransaction t, String processId, String activityId) throws BaseException, NotConnected;

	WfActivity getActivity(String processId, String activityId) throws BaseException, NotConnected;

	WfResource getResource(SharkTransaction t, String username) throws BaseException, NotConnected;

	WfResource getResource(String username) throws BaseException, NotConnected;

	WfAssignment getAssignment(SharkTransaction t, String processId, String activityId, String username) throws BaseException, NotConnected;

	WfAssignment getAssignment(String processId, String activityId, String username) throws BaseException, NotConnected;

	void deleteClosedProcess(String processId) throws BaseException, NotConnected;
}
