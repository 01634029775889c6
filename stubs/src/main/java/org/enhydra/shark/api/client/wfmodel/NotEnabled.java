// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

public class NotEnabled extends Exception {
	public NotEnabled() { super(); }
	public NotEnabled(String msg) { super(msg); }
	public NotEnabled(Throwable cause) { super(cause); }
	public NotEnabled(String msg, Throwable cause) { super(msg, cause); }
}
