/*
 * Unchecked exception that carries a message and a cause; only classes in this package can
 * construct it.
 */
package com.talrarex.system.scheduler.tasks.internal;

public class UpdateContextException extends RuntimeException {

	UpdateContextException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
