// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api;

public class RootException extends Exception {
	public RootException() { super(); }
	public RootException(String msg) { super(msg); }
	public RootException(Throwable cause) { super(cause); }
	public RootException(String msg, Throwable cause) { super(msg, cause); }
}
