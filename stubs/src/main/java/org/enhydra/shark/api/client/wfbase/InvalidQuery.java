// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfbase;

public class InvalidQuery extends BaseException {
	public InvalidQuery() { super(); }
	public InvalidQuery(String msg) { super(msg); }
	public InvalidQuery(Throwable cause) { super(cause); }
	public InvalidQuery(String msg, Throwable cause) { super(msg, cause); }
}
