// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class ConnectFailed extends BaseException {
	public ConnectFailed() { super(); }
	public ConnectFailed(String msg) { super(msg); }
	public ConnectFailed(Throwable cause) { super(cause); }
	public ConnectFailed(String msg, Throwable cause) { super(msg, cause); }
}
