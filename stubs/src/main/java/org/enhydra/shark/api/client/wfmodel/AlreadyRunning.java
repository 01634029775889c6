// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class AlreadyRunning extends BaseException {
	public AlreadyRunning() { super(); }
	public AlreadyRunning(String msg) { super(msg); }
	public AlreadyRunning(Throwable cause) { super(cause); }
	public AlreadyRunning(String msg, Throwable cause) { super(msg, cause); }
}
