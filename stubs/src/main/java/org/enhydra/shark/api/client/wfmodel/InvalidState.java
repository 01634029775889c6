// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class InvalidState extends BaseException {
	public InvalidState() { super(); }
	public InvalidState(String msg) { super(msg); }
	public InvalidState(Throwable cause) { super(cause); }
	public InvalidState(String msg, Throwable cause) { super(msg, cause); }
}
