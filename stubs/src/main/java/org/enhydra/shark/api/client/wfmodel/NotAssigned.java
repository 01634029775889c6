// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class NotAssigned extends BaseException {
	public NotAssigned() { super(); }
	public NotAssigned(String msg) { super(msg); }
	public NotAssigned(Throwable cause) { super(cause); }
	public NotAssigned(String msg, Throwable cause) { super(msg, cause); }
}
