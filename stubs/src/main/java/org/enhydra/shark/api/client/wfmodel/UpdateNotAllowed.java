// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

public class UpdateNotAllowed extends Exception {
	public UpdateNotAllowed() { super(); }
	public UpdateNotAllowed(String msg) { super(msg); }
	public UpdateNotAllowed(Throwable cause) { super(cause); }
	public UpdateNotAllowed(String msg, Throwable cause) { super(msg, cause); }
}
