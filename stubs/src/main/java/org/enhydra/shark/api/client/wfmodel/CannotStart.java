// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class CannotStart extends BaseException {
	public CannotStart() { super(); }
	public CannotStart(String msg) { super(msg); }
	public CannotStart(Throwable cause) { super(cause); }
	public CannotStart(String msg, Throwable cause) { super(msg, cause); }
}
