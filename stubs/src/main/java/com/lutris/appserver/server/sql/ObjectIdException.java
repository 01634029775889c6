// Stand-in for Enhydra DODS (com.lutris, not rebuilt): only what PlusWorkflow calls.
package com.lutris.appserver.server.sql;

public class ObjectIdException extends Exception {
	public ObjectIdException(String msg) { super(msg); }
	public ObjectIdException(String msg, Throwable cause) { super(msg, cause); }
}
