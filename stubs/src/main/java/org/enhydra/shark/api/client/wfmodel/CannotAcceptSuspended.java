// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class CannotAcceptSuspended extends BaseException {
	public CannotAcceptSuspended() { super(); }
	public CannotAcceptSuspended(String msg) { super(msg); }
	public CannotAcceptSuspended(Throwable cause) { super(cause); }
	public CannotAcceptSuspended(String msg, Throwable cause) { super(msg, cause); }
}
