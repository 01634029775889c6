// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.instancepersistence;

import org.enhydra.shark.api.RootException;

public class PersistenceException extends RootException {
	public PersistenceException() { super(); }
	public PersistenceException(String msg) { super(msg); }
	public PersistenceException(Throwable cause) { super(cause); }
	public PersistenceException(String msg, Throwable cause) { super(msg, cause); }
}
