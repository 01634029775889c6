// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

public class NotConnected extends Exception {
	public NotConnected() { super(); }
	public NotConnected(String msg) { super(msg); }
	public NotConnected(Throwable cause) { super(cause); }
	public NotConnected(String msg, Throwable cause) { super(msg, cause); }
}
