// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class CannotComplete extends BaseException {
	public CannotComplete() { super(); }
	public CannotComplete(String msg) { super(msg); }
	public CannotComplete(Throwable cause) { super(cause); }
	public CannotComplete(String msg, Throwable cause) { super(msg, cause); }
}
