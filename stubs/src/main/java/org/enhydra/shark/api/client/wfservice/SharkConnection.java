// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public interface SharkConnection {
	void connect(SharkTransaction t, String userId, String password, String engineName, String scope) throws BaseException, ConnectFailed;

	void connect(String userId, String password, String engineName, String scope) throws BaseException, ConnectFailed;

	void disconnect(SharkTransaction t) throws BaseException, NotConnected;

	void disconnect() throws BaseException, NotConnected;

	WfProcess createProcess(SharkTransaction t, String pkgId, String pDefId) throws BaseException, NotConnected, NotEnabled;

	WfProcess createProcess(String pkgId, String pDefId) throws BaseException, NotConnected, NotEnabled;
}
