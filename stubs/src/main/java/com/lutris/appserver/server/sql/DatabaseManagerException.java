// Stand-in for Enhydra DODS (com.lutris, not rebuilt): only what PlusWorkflow calls.
package com.lutris.appserver.server.sql;

public class DatabaseManagerException extends Exception {
	public DatabaseManagerException(String msg) { super(msg); }
	public DatabaseManagerException(String msg, Throwable cause) { super(msg, cause); }
}
