// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api;

public class TransactionException extends RootException {
	public TransactionException() { super(); }
	public TransactionException(String msg) { super(msg); }
	public TransactionException(Throwable cause) { super(cause); }
	public TransactionException(String msg, Throwable cause) { super(msg, cause); }
}
