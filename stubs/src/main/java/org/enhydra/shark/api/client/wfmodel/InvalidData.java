// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

public class InvalidData extends Exception {
	public InvalidData() { super(); }
	public InvalidData(String msg) { super(msg); }
	public InvalidData(Throwable cause) { super(cause); }
	public InvalidData(String msg, Throwable cause) { super(msg, cause); }
}
