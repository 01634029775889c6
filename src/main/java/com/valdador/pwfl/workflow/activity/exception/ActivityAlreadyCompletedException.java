/*
 * Checked, message-only exception that ActivityService.openActivity declares among its failures.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class ActivityAlreadyCompletedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActivityAlreadyCompletedException(String message) {
		super(message);
	}
}
