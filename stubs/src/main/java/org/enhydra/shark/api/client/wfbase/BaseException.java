// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfbase;

public class BaseException extends Exception {
	public BaseException() { super(); }
	public BaseException(String msg) { super(msg); }
	public BaseException(Throwable cause) { super(cause); }
	public BaseException(String msg, Throwable cause) { super(msg, cause); }
}
