// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class TransitionNotAllowed extends BaseException {
	public TransitionNotAllowed() { super(); }
	public TransitionNotAllowed(String msg) { super(msg); }
	public TransitionNotAllowed(Throwable cause) { super(cause); }
	public TransitionNotAllowed(String msg, Throwable cause) { super(msg, cause); }
}
